package cz.dalrodor.congresshome.lib.app.ui.activity;

import static java.text.DateFormat.*;
import static org.junit.Assert.*;

import android.widget.TextView;
import androidx.preference.PreferenceFragmentCompat;
import cz.dalrodor.congresshome.lib.app.AppTestSupport;
import cz.dalrodor.congresshome.lib.app.adapter.SimpleViewPagerAdapter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J7: Home opens five icon tabs; the application tab shows version, last update, about. */
public class SettingsActivityTest extends AppTestSupport {

    public static SettingsActivity open() throws Exception {
        syncNow();
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> h.menuList.getCount() == 6);
        h.menuList.performItemClick(null, 5, 5);
        return next();
    }

    public static PreferenceFragmentCompat tab(SettingsActivity a, int i) {
        a.tabLayout.getTabAt(i).select();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) ((SimpleViewPagerAdapter) a.viewPager.getAdapter()).getItem(i);
        idleUntil(f::isResumed);
        return f;
    }

    @Test
    public void homeOpensSettings() throws Exception {
        SettingsActivity a = open();
        assertEquals(5, a.tabLayout.getTabCount());
        for (int i = 0; i < 5; i++) {
            TextView t = (TextView) a.tabLayout.getTabAt(i).getCustomView();
            assertEquals(a.viewPager.getAdapter().getPageTitle(i), t.getText());
            assertNotNull(t.getCompoundDrawables()[1]);
        }
        PreferenceFragmentCompat f = tab(a, 4);
        String synced = getDateTimeInstance(LONG, MEDIUM).format(syncNow().dateSync);
        idleUntil(() -> synced.equals(f.findPreference("pref_key_information_last_update").getSummary()));
        assertEquals("1.0", f.findPreference("pref_key_information_version").getSummary());
        f.findPreference("pref_key_information_app").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
