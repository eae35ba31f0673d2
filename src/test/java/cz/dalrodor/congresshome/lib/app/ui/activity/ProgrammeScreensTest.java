/*
 * Drives the programme screens end to end on a screen 2000dp tall. It opens the programme from
 * Home through its dialog, switches days and hall tabs, and opens an item. It also filters with
 * the search drawer and resets, syncs in an added day, keeps an item's favourite and note across a
 * sync, and opens a person with and without optional blocks. The static helpers find visible views
 * by exact text and tap their nearest clickable ancestor, and open() leaves the activity showing
 * the two halls of the first day.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.*;
import cz.dalrodor.congresshome.lib.app.*;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendarView;
import cz.dalrodor.congresshome.lib.db.model.entity.*;
import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import java.nio.file.*;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Programme from Home, search, sync, item detail, person. */
@Config(qualifiers = "h2000dp")
public class ProgrammeScreensTest extends AppTestSupport {

    /**
     * One test swaps the RxJava io scheduler, so the hooks are reset after every test to keep the
     * swap from leaking.
     */
    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    /**
     * Searches depth first for a TextView whose text equals s exactly. Each level returns null
     * when its own view is not VISIBLE, so a match under a hidden or gone parent is dropped as the
     * recursion unwinds.
     */
    static View find(View v, String s) {
        View f = v instanceof TextView && ((TextView) v).getText().toString().equals(s) ? v : null;
        for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) f = find(((ViewGroup) v).getChildAt(i), s);
        return v.getVisibility() == View.VISIBLE ? f : null;
    }

    /**
     * Climbs from the matched text to the first ancestor with a click listener, since rows usually
     * handle the click and not the label. Without a visible match, find returns null and the call
     * throws NullPointerException.
     */
    static void tap(View v, String s) {
        v = find(v, s);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /**
     * Joins the tab captions, each followed by ";", so two halls give "Hall A;Hall B;".
     */
    static String tabs(ProgrammesActivity a) {
        String s = "";
        for (int i = 0; i < a.tabLayout.getTabCount(); i++) s += a.tabLayout.getTabAt(i).getText() + ";";
        return s;
    }

    /**
     * After a sync, clicks the first Home row, then the first row of the dialog it shows, and
     * waits until exactly the tabs "Hall A" and "Hall B" are present.
     */
    ProgrammesActivity open() throws Exception {
        syncNow();
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> h.menuList.getCount() > 0);
        h.menuList.performItemClick(null, 0, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ProgrammesActivity a = next();
        idleUntil(() -> tabs(a).equals("Hall A;Hall B;"));
        return a;
    }

    /**
     * Idles one second, runs computeScroll to move the drawer animation on, then idles again
     * before reading whether the end drawer is open. This keeps the reading from being taken
     * mid-animation.
     */
    static boolean settled(DrawerLayout d) {
        idleMainLooper(1, SECONDS);
        d.computeScroll();
        idleMainLooper(1, SECONDS);
        return d.isDrawerOpen(Gravity.END);
    }

    static ProgrammeItem load(long id) {
        return BaseApplication.componentApplication().repositoryProgrammeItem().load(id).blockingGet();
    }

    /**
     * Passes the stored item as the "programmeItem" extra, the same key the detail activity's
     * intent is read with below.
     */
    static ProgrammeItemActivity item(long id) {
        return Robolectric.buildActivity(ProgrammeItemActivity.class, new Intent().putExtra("programmeItem", load(id))).setup().get();
    }

    /** Days, today picked; a day's halls as tabs with their items; a tap opens one. */
    @Test
    public void browsesDaysHallsAndItems() throws Exception {
        ProgrammesActivity a = open();
        // Three days exist and position 0, today, is selected on opening.
        assertEquals(3, a.horizontalCalendarView.getAdapter().getItemCount());
        assertEquals(0, a.horizontalCalendarView.getAdapter().getSelectedPosition());
        assertTrue(screenText(a).contains("09:00–09:30\nOpening ceremony"));
        // Clicking the second day swaps the content: that day's item appears and the opening
        // ceremony is gone.
        a.horizontalCalendarView.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> screenText(a).contains("Transport and mobility"));
        assertFalse(screenText(a).contains("Opening ceremony"));
        tap(a.viewPager, "Energy in buildings");
        ProgrammeItemActivity i = next();
        // The tapped title opens item 306, shown in Hall A.
        assertEquals(306L, (long) ((ProgrammeItem) i.getIntent().getSerializableExtra("programmeItem")).id);
        assertEquals("Hall A", i.hallTextView.getText().toString());
    }

    /** Search leaves one day and hall, 1 on the icon; reset restores; back closes the drawer. */
    @Test
    public void searchesAndResets() throws Exception {
        ProgrammesActivity a = open();
        DrawerLayout d = a.findViewById(R.id.drawer_layout);
        // The search action opens the end drawer that holds the filter fields.
        shadowOf(a).clickMenuItem(R.id.action_search);
        assertTrue(settled(d));
        ((TextView) a.findViewById(R.id.programme_filter_text)).setText("poster");
        a.findViewById(R.id.programme_filter_search).performClick();
        // "poster" leaves only Hall B and one day. The wait also needs the search icon's action
        // view, whose count shows 1.
        idleUntil(() -> tabs(a).equals("Hall B;") && a.searchMenuItem.getActionView() != null);
        assertEquals("1", ((TextView) a.searchMenuItem.getActionView().findViewById(R.id.count)).getText().toString());
        assertEquals(1, a.horizontalCalendarView.getAdapter().getItemCount());
        // Running the search closes the drawer again.
        assertFalse(settled(d));
        a.findViewById(R.id.programme_filter_reset).performClick();
        idleUntil(() -> tabs(a).equals("Hall A;Hall B;"));
        // Reset removes the count view and brings back all three days.
        assertNull(a.searchMenuItem.getActionView());
        assertEquals(3, a.horizontalCalendarView.getAdapter().getItemCount());
        // Opened without animation, the drawer is what back closes, so the activity must stay
        // open.
        d.openDrawer(Gravity.END, false);
        a.onBackPressed();
        assertFalse(settled(d));
        assertFalse(a.isFinishing());
    }

    /** The sync action ends in the finished toast; a day it adds opens with its hall. */
    @Test
    public void syncEndsInToast() throws Exception {
        ProgrammesActivity a = open();
        Path json = data.resolve("events/congress.json");
        // Inserts a new day 106 with an empty Hall C just before day 102 in the served JSON, so
        // the next sync adds a fourth day.
        Files.write(json, new String(Files.readAllBytes(json), "UTF-8").replace("{\"id\":102,", "{\"id\":106,\"day\":\"2027-03-09\",\"halls\":[{\"id\":211,\"caption\":\"Hall C\",\"items\":[]}]},{\"id\":102,").getBytes("UTF-8"));
        shadowOf(a).clickMenuItem(R.id.action_sync);
        idleUntil(() -> a.getString(R.string.toast_synchronization_finished).equals(ShadowToast.getTextOfLatestToast()));
        // The added day lands at position 1 of the calendar, and opening it shows only its hall.
        idleUntil(() -> a.horizontalCalendarView.getAdapter().getItemCount() == 4);
        a.horizontalCalendarView.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> tabs(a).equals("Hall C;"));
    }

    /** The abstract shows as HTML; favourite and note outlive a sync. */
    @Test
    public void itemKeepsFavouriteAndNote() {
        syncNow();
        ProgrammeItemActivity a = item(302);
        // The abstract is rendered from HTML, so only its text remains, trimmed of surrounding
        // whitespace.
        assertEquals("How cities will change.", ((TextView) a.findViewById(R.id.abstract_textview)).getText().toString().trim());
        a.favoriteCheckBox.performClick();
        a.noteEditText.setText("Ask");
        a.saveNoteButton.performClick();
        // Favourite and note are written asynchronously, so the test waits until both are stored
        // before syncing again.
        idleUntil(() -> load(302).favorite && "Ask".equals(load(302).note));
        syncNow();
        assertTrue(load(302).favorite);
        assertEquals("Ask", load(302).note);
    }

    /** A person tap: long description, institutes, resources, only the person's items. */
    @Test
    public void itemOpensPerson() throws Exception {
        syncNow();
        ProgrammeItemActivity i = item(302);
        idleUntil(() -> i.personsList.getChildCount() > 0);
        tap(i.personsList, "Jana Nováková");
        PersonActivity a = next();
        // The first wait covers all three loaded parts: description, resources and the person's
        // item.
        idleUntil(() -> screenText(a).matches("(?s).*Studies.*vitae.*Keynote.*"));
        String s = screenText(a);
        // The pattern fixes the order: description, then the institutes on separate lines, then
        // the opening item. The next line checks that no Panel or Poster item belongs to the
        // person.
        assertTrue(s.matches("(?s).*Jana Nováková leads.*University\nInstitute.*Opening.*"));
        assertFalse(s.matches("(?s).*(Panel|Poster).*"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.line_separator_resources).getVisibility());
        // The programme's view made anew, as a pager that dropped it does, shows the person's three days.
        FragmentManager fm = a.getSupportFragmentManager();
        // Fragment 1 holds the person's programme. Detaching and attaching it rebuilds its view,
        // and the new calendar must still list three days.
        Fragment f = fm.getFragments().get(1);
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        idleUntil(() -> ((HorizontalCalendarView) f.getView().findViewById(R.id.calendar_view)).getAdapter().getItemCount() == 3);
    }

    /** No description, institutes, resources: their blocks hidden. */
    @Test
    public void personHidesEmptyBlocks() {
        syncNow();
        // The first person of item 305 has no description, institutes or resources.
        Person p = BaseApplication.componentApplication().repositoryPerson().loadForItem(305L).blockingGet().get(0);
        // With io work routed to the single-thread scheduler, which runs tasks in order, an empty
        // task awaited on that scheduler returns only after the activity's earlier loads have run.
        // Idling the main looper then delivers their results.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.single());
        PersonActivity a = Robolectric.buildActivity(PersonActivity.class, new Intent().putExtra("person", p)).setup().get();
        idleUntil(() -> a.findViewById(R.id.name) != null);
        Completable.complete().subscribeOn(Schedulers.single()).blockingAwait();
        idleMainLooper();
        for (int id : new int[] {R.id.description_wrapper, R.id.institutes_wrapper, R.id.line_separator_resources}) assertEquals(View.GONE, a.findViewById(id).getVisibility());
    }
}
