/*
 * Opens the three programme tabs from Home rows 1, 2 and 3 after a sync that marks items 301 and
 * 304 as favourites and adds a note on 302. The tests check that My programme lists favourites, My
 * notes lists the noted item, and live shows today's halls. Each of the first two then adds data
 * and rebuilds the fragment's view to show that its calendar picks up the new day. Live keeps the
 * picked hall after a reload even when the pager saves no state.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import static org.junit.Assert.*;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cz.dalrodor.congresshome.lib.app.AppTestSupport;
import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.adapter.SortableTabViewPagerAdapter;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendarView;
import cz.dalrodor.congresshome.lib.db.repository.ProgrammeItemRepository;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My programme, my notes and live programme opened from Home, with items 301 and 304 (today) favourite and a note on 302. */
public class ProgrammeTabsActivityTest extends AppTestSupport {

    /**
     * Set by open and used by the rebuild helper, which needs the same activity.
     */
    private ProgrammeTabsActivity a;

    /**
     * Returns the screen text once the awaited text shows, so callers assert on what has fully
     * loaded.
     */
    private String open(int row, String awaited) throws Exception {
        syncNow();
        ProgrammeItemRepository items = BaseApplication.componentApplication().repositoryProgrammeItem();
        items.updateFavorite(301L, true).blockingAwait();
        items.updateFavorite(304L, true).blockingAwait();
        items.updateNote(302L, "Trams?").blockingAwait();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> home.menuList.getCount() > row);
        home.menuList.performItemClick(null, row, 0);
        a = next();
        idleUntil(() -> screenText(a).contains(awaited));
        return screenText(a);
    }

    /** My programme lists the favourites only. */
    @Test
    public void myProgrammeShowsTheFavourites() throws Exception {
        String text = open(1, "Poster session");
        assertTrue(text.contains("Opening ceremony"));
        assertFalse(text.contains("Keynote"));
        // Item 307 lies on another day, so making it a favourite gives My programme a second day.
        BaseApplication.componentApplication().repositoryProgrammeItem().updateFavorite(307L, true).blockingAwait();
        reopenedViewOpensAnAddedDay("Young researchers");
    }

    /** My notes list the noted item only, with its note. */
    @Test
    public void myNotesShowTheNotedItem() throws Exception {
        String text = open(2, "Trams?");
        assertTrue(text.contains("Keynote: Cities of tomorrow"));
        assertFalse(text.contains("Opening ceremony"));
        // A note on item 305 gives My notes a second day.
        BaseApplication.componentApplication().repositoryProgrammeItem().updateNote(305L, "Bikes?").blockingAwait();
        reopenedViewOpensAnAddedDay("Bikes?");
    }

    /** The fragment's view made anew, as a pager that dropped it does: its calendar opens a day added meanwhile. */
    private void reopenedViewOpensAnAddedDay(String awaited) {
        // Fragment 0 is the tab's fragment. Detaching and attaching it rebuilds its view, which
        // must list two days.
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment f = fm.getFragments().get(0);
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        HorizontalCalendarView calendar = f.getView().findViewById(R.id.calendar_view);
        idleUntil(() -> calendar.getAdapter().getItemCount() == 2);
        // Scrolling first makes position 1 laid out, since a RecyclerView only creates holders for
        // visible rows.
        calendar.scrollToPosition(1);
        idleUntil(() -> calendar.findViewHolderForAdapterPosition(1) != null);
        calendar.findViewHolderForAdapterPosition(1).itemView.performClick();
        idleUntil(() -> screenText(a).contains(awaited));
    }

    /** Today's halls and items; a reload of the view (pager state not saved) keeps the picked hall. */
    @Test
    public void liveShowsTodayAndKeepsThePickedHall() throws Exception {
        String text = open(3, "Poster session");
        assertTrue(text.contains("Room 2") && text.contains("Opening ceremony"));
        assertFalse(text.contains("Transport and mobility"));

        FragmentManager fm = a.getSupportFragmentManager();
        Fragment live = fm.getFragments().get(0);
        ViewPager pager = live.getView().findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // Save is disabled, so the pager cannot restore hall 1 from saved state after the rebuild.
        // Keeping it must come from the fragment itself.
        pager.setSaveEnabled(false);
        SortableTabViewPagerAdapter adapter = (SortableTabViewPagerAdapter) pager.getAdapter();
        // The old first page is kept, so the wait can tell when the adapter hands out a rebuilt
        // page.
        Fragment page = adapter.getItem(0);
        fm.beginTransaction().detach(live).commitNow();
        fm.beginTransaction().attach(live).commitNow();
        idleUntil(() -> adapter.getItem(0) != page);
        assertEquals(1, ((ViewPager) live.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }
}
