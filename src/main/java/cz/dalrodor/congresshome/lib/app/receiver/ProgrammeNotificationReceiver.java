/*
 * Turns a reminder broadcast into a notification. The title comes from the intent, and the id
 * comes from the item id. The channel is created on every receive, and tapping the notification
 * opens HomeActivity. Before Android O, where channels do not exist, the lights, vibration and
 * sound are read from the app's preferences; from O on they follow the channel.
 */
package cz.dalrodor.congresshome.lib.app.receiver;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.ui.activity.HomeActivity;

/** Shows the reminder of a favourite programme item (extras "title" and "id"). */
public class ProgrammeNotificationReceiver extends BroadcastReceiver {

    /** Creates the reminders' channel (Android O and later) and returns its id. */
    public static String createChannel(Context context) {
        // The id is returned on every version because NotificationCompat.Builder takes it; before
        // O it is ignored.
        String channelId = context.getString(R.string.channel_id_messaging);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.channel_name_messaging), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not change its importance, so
            // repeated calls are harmless.
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return channelId;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String channelId = createChannel(context);
        // A missing "id" extra gives 0.
        long id = intent.getLongExtra("id", 0);

        // With request code 0 and FLAG_UPDATE_CURRENT all reminders share one PendingIntent, which
        // only opens HomeActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notifications_none_black_24dp)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(context.getString(R.string.notification_programme_text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Before Android O the light, vibration and sound come from the app's own settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            SharedPreferences preferences = BaseApplication.getApplication().getSharedPreferences();
            // Each preference counts as on when it was never set.
            int defaults = 0;
            if (preferences.getBoolean(context.getString(R.string.pref_key_notifications_led), true)) {
                defaults |= NotificationCompat.DEFAULT_LIGHTS;
            }
            if (preferences.getBoolean(context.getString(R.string.pref_key_notifications_vibration), true)) {
                defaults |= NotificationCompat.DEFAULT_VIBRATE;
            }
            builder.setDefaults(defaults);
            // When sound is off, setSound is not called and defaults holds no DEFAULT_SOUND, so
            // the notification is silent. Otherwise a stored value such as a content URI is parsed
            // and used.
            if (preferences.getBoolean(context.getString(R.string.pref_key_notifications_sound), true)) {
                // missing = default sound, "" = silent
                String ringtone = preferences.getString(context.getString(R.string.pref_key_notifications_ringtone), null);
                builder.setSound(ringtone == null ? Settings.System.DEFAULT_NOTIFICATION_URI : ringtone.isEmpty() ? null : Uri.parse(ringtone));
            }
        }

        // The cast keeps the low 32 bits of the item id. A second reminder for the same item
        // replaces the first one, and reminders without an id all share id 0.
        NotificationManagerCompat.from(context).notify((int) id, builder.build());
    }
}
