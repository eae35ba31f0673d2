/*
 * Checks the stored preference values once settings are open. An unlisted frequency of 7 is
 * rewritten to 900 and shown as every 15 minutes. The ringtone starts as the system default
 * notification sound, and a ringtone pick that returns a result code of 0 stores an empty string.
 */
package cz.dalrodor.congresshome.lib.app.ui.fragment;

import static org.junit.Assert.*;
import static cz.dalrodor.congresshome.lib.app.ui.activity.SettingsActivityTest.*;

import android.content.*;
import android.provider.Settings;
import cz.dalrodor.congresshome.lib.app.*;
import cz.dalrodor.congresshome.lib.app.ui.activity.SettingsActivity;
import org.junit.Test;

/** Stored values of the settings: frequency fallback, default then silent ringtone. */
public class SettingsFragmentTest extends AppTestSupport {

    @Test
    public void storedValues() throws Exception {
        SharedPreferences s = BaseApplication.getApplication().getSharedPreferences();
        String all = "pref_key_synchronization_all_frequency", ring = "pref_key_notifications_ringtone";
        // The invalid value is stored before the screen opens, so the settings fragment must
        // replace it on load.
        s.edit().putString(all, "7").commit();
        SettingsActivity a = open();
        assertEquals("Every 15 minutes", tab(a, 3).findPreference(all).getSummary());
        assertEquals("900", s.getString(all, null));
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(), s.getString(ring, null));
        // Result code 0 is the platform's cancelled value, sent with an empty intent under the
        // fragment's ringtone request code.
        tab(a, 2).onActivityResult(SettingsFragment.REQUEST_CODE_ALERT_RINGTONE, 0, new Intent());
        assertEquals("", s.getString(ring, null));
    }
}
