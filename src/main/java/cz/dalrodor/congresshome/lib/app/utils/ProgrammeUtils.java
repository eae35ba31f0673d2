/*
 * Schedules and cancels AlarmManager reminders for favourite programme items, each delivered as a
 * broadcast to ProgrammeNotificationReceiver with the item's title and id. Every alarm is built by
 * getPendingIntent with the item id as request code, so registering again replaces an item's alarm
 * and cancelProgrammeNotification finds the same one.
 */
package cz.dalrodor.congresshome.lib.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.receiver.ProgrammeNotificationReceiver;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

/** Alarms that remind the user of favourite programme items. */
public class ProgrammeUtils {

    public static final String TAG = ProgrammeUtils.class.getSimpleName();

    /** Registers the reminders with the minutes chosen in the settings (default 15). */
    public static void registerProgrammeNotifications() {
        BaseApplication application = BaseApplication.getApplication();
        // The minutes are stored as a string preference; a value that is not a whole number makes
        // parseInt throw here, on the caller's thread.
        String minutes = application.getSharedPreferences().getString(application.getString(R.string.pref_key_notifications_programme_minutes_before), "15");
        registerProgrammeNotifications(Integer.parseInt(minutes));
    }

    /** Sets one alarm per upcoming favourite item, minutesBefore its start; passed times are skipped. */
    public static void registerProgrammeNotifications(int minutesBefore) {
        // The repository query and alarm setup run on the io scheduler; the method returns at
        // once, and failures are only logged.
        Completable.fromAction(() -> {
            Context context = BaseApplication.getApplication();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            long now = System.currentTimeMillis();
            for (ProgrammeItem item : BaseApplication.componentApplication().repositoryProgrammeItem().getUpcomingFavorites(now)) {
                // The long literal keeps the multiplication in long; with 15 minutes the alarm
                // fires 900000 ms before timeFrom.
                long triggerAt = item.timeFrom.getTime() - minutesBefore * 60000L;
                // An item starting in 10 minutes with a 15-minute lead would trigger 5 minutes in
                // the past, so it gets no alarm.
                if (triggerAt > now) {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAt, getPendingIntent(context, item, PendingIntent.FLAG_UPDATE_CURRENT));
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(() -> { }, error -> Log.e(TAG, "registering notifications failed", error));
    }

    /** Removes the reminder of an item that is no longer a favourite. */
    public static void cancelProgrammeNotification(ProgrammeItem item) {
        Context context = BaseApplication.getApplication();
        // FLAG_NO_CREATE returns null when no matching broadcast exists, so cancelling an item
        // that was never registered creates nothing.
        PendingIntent pendingIntent = getPendingIntent(context, item, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup for this
            // item returns null.
            pendingIntent.cancel();
        }
    }

    private static PendingIntent getPendingIntent(Context context, ProgrammeItem item, int flags) {
        Intent intent = new Intent(context, ProgrammeNotificationReceiver.class)
                .putExtra("title", item.title)
                .putExtra("id", item.id);
        return PendingIntent.getBroadcast(context, item.id.intValue(), intent, flags);
    }
}
