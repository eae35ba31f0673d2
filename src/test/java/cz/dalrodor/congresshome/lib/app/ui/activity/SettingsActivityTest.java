/*
 * Opens settings from the sixth Home row and checks the five tabs. Each tab has a titled custom
 * view with a top icon, and the application tab shows the last sync time, the version and an about
 * dialog. It also checks that a recreated activity still fills every preference screen, and that a
 * last-update load finishing after the activity is destroyed reports no RxJava error. The static
 * open and tab helpers are shared with other settings tests.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import static java.text.DateFormat.*;
import static org.junit.Assert.*;

import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import cz.dalrodor.congresshome.lib.app.AppTestSupport;
import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.adapter.SimpleViewPagerAdapter;
import cz.dalrodor.congresshome.lib.app.busevent.LoadItem;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Home opens five icon tabs; the application tab shows version, last update, about; the tabs outlive a recreation. */
public class SettingsActivityTest extends AppTestSupport {

    /**
     * Waits for exactly six menu rows before clicking the last one.
     */
    public static SettingsActivity open() throws Exception {
        syncNow();
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> h.menuList.getCount() == 6);
        h.menuList.performItemClick(null, 5, 5);
        return next();
    }

    /**
     * Selects the tab and waits until the adapter's fragment for it is resumed, so its preferences
     * can be read.
     */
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
            // Index 1 of the compound drawables is the top one, where the icon sits.
            assertNotNull(t.getCompoundDrawables()[1]);
        }
        PreferenceFragmentCompat f = tab(a, 4);
        // syncNow returns the synced event, and its date formatted as a long date with medium time
        // must become the last update summary.
        String synced = getDateTimeInstance(LONG, MEDIUM).format(syncNow().dateSync);
        idleUntil(() -> synced.equals(f.findPreference("pref_key_information_last_update").getSummary()));
        assertEquals("1.0", f.findPreference("pref_key_information_version").getSummary());
        f.findPreference("pref_key_information_app").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The tabs outlive a recreation; a last-update load that ends after the screen is gone changes nothing. */
    @Test
    public void recreatedSettingsKeepTheirScreens() throws Exception {
        Event root = syncNow();
        // A second activity is built from the intent of the one open() returned, then recreated,
        // so the tabs are restored from saved state.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, open().getIntent()).setup().recreate();
        c.get().tabLayout.getTabAt(4).select();
        ShadowLooper.idleMainLooper();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            assertTrue(((PreferenceFragmentCompat) f).getPreferenceScreen().getPreferenceCount() > 0);
        }
        // The test scheduler holds io work until triggerActions, and the error handler collects
        // errors RxJava could not deliver.
        TestScheduler io = new TestScheduler();
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            // The load starts while the activity is alive, its work is released only after
            // destroy, and the sleep lets the database reply. Resetting in finally keeps the hooks
            // out of other tests.
            BaseApplication.getEventBus().post(new LoadItem<>(root, Event.class));
            c.pause().stop().destroy();
            io.triggerActions();
            // The database answers on its own thread.
            Thread.sleep(500);
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals("[]", errors.toString());
    }
}
