/*
 * Opens the map from the fifth Home menu row after a sync and checks how markers follow the
 * category dialog. Two markers appear first and the camera fits them; picking the second category
 * leaves one marker at zoom 15. It also checks that the map type dialog changes the map type, that
 * a marker tap opens a sheet, and that the sync action posts progress for the category list. A
 * second case denies location and checks that markers still appear, but only for items with
 * coordinates.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.model.LatLngBounds;

import cz.dalrodor.congresshome.lib.app.AppTestSupport;
import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.busevent.LoadCount;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The map of the "Map" menu item, synchronized under its own code (Venues: two of three items have coordinates; Hotels: one). */
public class MapsActivityTest extends AppTestSupport {

    /**
     * Both location permissions, granted as a pair in one test and denied as a pair in the other.
     */
    private static final String[] LOCATION = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    /**
     * Syncs, opens Home, waits until at least five menu rows exist, then clicks the fifth
     * (position 4). The MapsActivity that next() yields is returned.
     */
    private MapsActivity open() throws Exception {
        syncNow();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> home.menuList.getCount() > 4);
        home.menuList.performItemClick(null, 4, 0);
        return next();
    }

    /**
     * In this environment the map fragment's root view holds one child per marker. The method
     * waits until the count is exactly the one expected, and the same group is returned so a
     * marker can be tapped.
     */
    private static ViewGroup markers(MapsActivity a, int count) {
        ViewGroup markers = (ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        idleUntil(() -> markers.getChildCount() == count);
        return markers;
    }

    /**
     * Waits for the newest dialog, checks the given row in its list and confirms with the positive
     * button. Idling the main looper afterwards lets the choice redraw markers or change the map
     * type before the asserts run.
     */
    private static void choose(int position) {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().setItemChecked(position, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records the sync codes of the progress on the bus. */
    public static class SyncCodes {
        /**
         * A copy-on-write list, so codes added from whichever thread posts to the bus can be read
         * safely by the waiting test thread.
         */
        final List<String> codes = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onLoadCount(LoadCount count) {
            codes.add(count.getSyncCode());
        }
    }

    /** Markers fitted by the camera, category and map type dialogs, a tapped marker's sheet. */
    @Test
    public void mapShowsCategoryMarkersAndOpensTheTappedItem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        MapsActivity a = open();
        markers(a, 2);
        // With zero tolerance the camera bounds must match exactly the southern and northern
        // latitudes of the two venue markers.
        LatLngBounds b = a.map.getCamera().bounds;
        assertEquals(50.0625, b.southwest.latitude, 0);
        assertEquals(50.0755, b.northeast.latitude, 0);

        a.actualCategoryTextView.performClick();
        // Row 1 is the second category, which has a single item with coordinates, so one marker
        // remains and the camera zooms to 15 instead of fitting bounds.
        choose(1);
        ViewGroup markers = markers(a, 1);
        assertEquals(15, a.map.getCamera().zoom, 0);

        shadowOf(a).clickMenuItem(R.id.action_map_type);
        // Row 2 of the map type dialog must set map type 3.
        choose(2);
        assertEquals(3, a.map.getMapType());

        // The last fragment added after the tap is the dialog fragment for the tapped item, and
        // its caption names the item.
        markers.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<?> f = a.getSupportFragmentManager().getFragments();
        TextView caption = ((DialogFragment) f.get(f.size() - 1)).getDialog().findViewById(R.id.caption);
        assertEquals("Hotel Vltava", caption.getText().toString());

        // The recorder is registered just before the sync action and unregistered once the
        // category list code arrives, so it collects nothing from other tests.
        SyncCodes sync = new SyncCodes();
        BaseApplication.getEventBus().register(sync);
        shadowOf(a).clickMenuItem(R.id.action_sync);
        idleUntil(() -> sync.codes.contains("syncListCategories"));
        BaseApplication.getEventBus().unregister(sync);
    }

    /** Location refused: the map still comes up; the item with blank coordinates gets no marker. */
    @Test
    public void refusedLocationStillShowsMarkersWithCoordinates() throws Exception {
        MapsActivity a = open();
        // Request code 1 with both results -1, the platform's denied value, as the system would
        // send them after a refusal.
        a.onRequestPermissionsResult(1, LOCATION, new int[] {-1, -1});
        markers(a, 2);
        // The item with blank coordinates must not reach the screen as a marker.
        assertFalse(screenText(a).contains("Excursion"));
    }
}
