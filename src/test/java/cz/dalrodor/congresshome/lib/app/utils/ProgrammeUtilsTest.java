/*
 * Shows that choosing a reminder time schedules an alarm before the upcoming favourite, and that
 * firing the alarm posts one notification on the messaging channel. Item 305 is made a favourite,
 * the minutes-before preference is set to 30, and the test then checks the alarm time and fires
 * its PendingIntent.
 */
package cz.dalrodor.congresshome.lib.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static cz.dalrodor.congresshome.lib.app.ui.activity.SettingsActivityTest.*;

import android.app.*;
import androidx.preference.ListPreference;
import cz.dalrodor.congresshome.lib.app.*;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** A minutes choice sets an alarm before the upcoming favourite, which shows a reminder. */
public class ProgrammeUtilsTest extends AppTestSupport {

    @Test
    public void minutesChoiceSchedulesReminder() throws Exception {
        BaseApplication app = BaseApplication.getApplication();
        ListPreference p = tab(open(), 2).findPreference("pref_key_notifications_programme_minutes_before");
        BaseApplication.componentApplication().repositoryProgrammeItem().updateFavorite(305L, true).blockingAwait();
        // Runs the preference's change listener with "30" as a user choice would, and the listener
        // updates the summary.
        p.callChangeListener("30");
        assertEquals("30 minutes before", p.getSummary());
        ShadowAlarmManager m = shadowOf(app.getSystemService(AlarmManager.class));
        idleUntil(() -> m.peekNextScheduledAlarm() != null);
        // The alarm at 08:30, in the default time zone, is thirty minutes before the favourite,
        // which implies the item starts at 09:00.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMddHHmm").parse("202703110830").getTime(), m.peekNextScheduledAlarm().triggerAtTime);
        // Sending the PendingIntent stands for the alarm firing, and the test then waits for the
        // one notification.
        m.peekNextScheduledAlarm().operation.send();
        NotificationManager n = app.getSystemService(NotificationManager.class);
        idleUntil(() -> n.getActiveNotifications().length == 1);
        assertEquals("messaging", n.getActiveNotifications()[0].getNotification().getChannelId());
    }
}
