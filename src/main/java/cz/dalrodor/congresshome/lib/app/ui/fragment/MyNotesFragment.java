/*
 * Shows the user's notes for a programme: a horizontal day calendar on top, and one tab per hall
 * for the chosen day below. Every observer is registered in onCreateView against the view
 * lifecycle, so each new view wires a fresh chain. Posting the programme loads its note days on an
 * I/O thread, and the day list builds or updates the calendar. Selecting a calendar date loads
 * that day's note halls and posts them as a ProgrammeDayWithHalls, which rebuilds the tabs. Each
 * repository result arrives on an I/O thread and is delivered with postValue. Halls are loaded
 * only from the calendar listener, so the tabs stay empty until a date selection reaches it.
 */
package cz.dalrodor.congresshome.lib.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.adapter.TabViewPagerAdapter;
import cz.dalrodor.congresshome.lib.app.bean.ProgrammeDayWithHalls;
import cz.dalrodor.congresshome.lib.app.ui.list.mynotes.MyNotesListFragment;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendar;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendarView;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalLayoutManager;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.adapter.DaysAdapter;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.utils.HorizontalCalendarListener;
import cz.dalrodor.congresshome.lib.core.di.GeneralFragment;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.ui.utils.ViewPagerUtils;
import cz.dalrodor.congresshome.lib.db.model.IForViewPagerAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class MyNotesFragment extends GeneralFragment {

    //-----cache---------------------------------------------------------------
    HorizontalCalendar horizontalCalendar;
    /**
     * Recreated with every view in onCreateView, so tabs from an earlier view are not reused.
     */
    TabViewPagerAdapter adapter;
    /**
     * Read in onCreate from the "programme" argument and passed to every notes list fragment.
     */
    Programme programme;
    //-----ui------------------------------------------------------------------
    @BindView(R2.id.calendar_view)
    HorizontalCalendarView horizontalCalendarView;
    @BindView(R2.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R2.id.tab_layout_parent)
    AppBarLayout tabLayoutParent;
    @BindView(R2.id.viewPager)
    ViewPager viewPager;
    //-----live data-----------------------------------------------------------
    private final MutableLiveData<Programme> liveProgramme = new MutableLiveData<>();
    /**
     * Holds the last loaded note days. The calendar listener scans its current value to map a
     * selected date back to a ProgrammeDay.
     */
    final MutableLiveData<List<ProgrammeDay>> liveProgrammeDays = new MutableLiveData<>();
    /**
     * Pairs the chosen day with its halls, so the tab observer builds fragments for the matching
     * day.
     */
    final MutableLiveData<ProgrammeDayWithHalls> liveProgrammeHalls = new MutableLiveData<>();

    @Override
    protected int layoutRes() {
        return R.layout.fragment_my_notes;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here, or this throws.
        programme = (Programme) getArguments().getSerializable("programme");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // A new view gets its own calendar; the old one stays bound to the destroyed view.
        horizontalCalendar = null;

        // Gives the calendar view an empty day list and a horizontal layout manager, so it is set
        // up before any days load.
        horizontalCalendarView.setAdapter(new DaysAdapter(null, Collections.emptyList(), null, null));
        horizontalCalendarView.setLayoutManager(new HorizontalLayoutManager(getContext(), false));

        adapter = new TabViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, ViewPagerUtils.getProgrammePageTransformer());
        tabLayout.setupWithViewPager(viewPager);

        BaseApplication.liveDataHolder()
                .getEventLiveData()
                .observe(getViewLifecycleOwner(), event -> {
                    // Each event recolours the calendar with the primary colour and the tab bar
                    // with the dark colour.
                    horizontalCalendarView.setBackgroundColor(BaseApplication.getApplication().getPrimaryColor());
                    tabLayoutParent.setBackgroundColor(BaseApplication.getApplication().getPrimaryDarkColor());
                });

        // Fragments and tab entries are built in step, so index i of both lists refers to the same
        // hall when setAll replaces all tabs at once.
        liveProgrammeHalls.observe(getViewLifecycleOwner(), programmeDayWithHalls -> {
            List<Fragment> fragments = new ArrayList<>();
            final List<IForViewPagerAdapter> tabList = new ArrayList<>();
            for (ProgrammeHall hall : programmeDayWithHalls.halls) {
                fragments.add(new MyNotesListFragment(programme, programmeDayWithHalls.day, hall));
                tabList.add(hall);
            }
            adapter.setAll(fragments, tabList);

            // Scrolls the tab strip back to its start, so the first hall tab of the newly chosen
            // day is in view.
            tabLayout.setScrollX(0);
        });

        liveProgrammeDays.observe(getViewLifecycleOwner(), programmeDays -> {
            // An empty day list leaves the calendar in its initial empty state and loads no halls.
            if (!programmeDays.isEmpty()) {
                // Shows at most five days at a time: 3 days give 3 cells on screen, 8 days give 5.
                int numberOfVisibleDays = 5;
                if (programmeDays.size() < numberOfVisibleDays) {
                    numberOfVisibleDays = programmeDays.size();
                }
                Calendar selectedDate = null;
                // noHours becomes today at local midnight; both hour fields are cleared along with
                // minutes, seconds and milliseconds.
                Calendar noHours = Calendar.getInstance();
                noHours.set(Calendar.HOUR, 0);
                noHours.set(Calendar.HOUR_OF_DAY, 0);
                noHours.set(Calendar.MINUTE, 0);
                noHours.set(Calendar.SECOND, 0);
                noHours.set(Calendar.MILLISECOND, 0);
                List<Calendar> days = new ArrayList<>();
                for (ProgrammeDay day : programmeDays) {
                    // The selection defaults to the first day in the list, so a programme that
                    // does not include today opens on its first day.
                    if (selectedDate == null) {
                        selectedDate = Calendar.getInstance();
                        selectedDate.setTime(day.day);
                    }
                    // Only a day whose stored time equals today's midnight to the millisecond
                    // moves the selection. For example, with days at midnight of the 3rd, 4th and
                    // 5th and today the 4th, the 4th is selected. A day stored at 00:00:01 never
                    // matches.
                    if (noHours.getTime().getTime() == day.day.getTime()) {
                        selectedDate.setTime(day.day);
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(day.day);
                    days.add(calendar);
                }

                // An existing calendar on this view is updated in place rather than rebuilt. Since
                // onCreateView resets it to null, the first non-empty list for a view always takes
                // the build branch.
                if (horizontalCalendar != null) {
                    horizontalCalendar.setDays(days);
                    horizontalCalendar.selectDate(selectedDate, true);
                    // The calendar view's adapter must be non-null here; its cell width is
                    // recomputed for the new day list.
                    horizontalCalendar.getCalendarView().getAdapter().refreshCellWidth();
                    horizontalCalendar.refresh();
                } else {
                    // Builds the calendar on this view's root, with the computed number of cells
                    // on screen. Each cell shows the day of the month, the month name and the
                    // weekday.
                    horizontalCalendar = new HorizontalCalendar.Builder(root, R.id.calendar_view)
                            .days(days)
                            .defaultSelectedDate(selectedDate)
                            .mode(HorizontalCalendar.Mode.DAYS)
                            .datesNumberOnScreen(numberOfVisibleDays)
                            .configure()
                            .formatTopText("dd")
                            .sizeTopText(24)
                            .formatMiddleText("MMMM")
                            .sizeMiddleText(14)
                            .formatBottomText("EEEE")
                            .sizeBottomText(14)
                            .end()
                            .build();

                    horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
                        @Override
                        public void onDateSelected(Calendar selectedDate, int position) {
                            // Maps the selected Calendar back to its ProgrammeDay by exact
                            // timestamp. The first match loads that day's halls and ends the loop;
                            // a date with no matching day loads nothing.
                            for (ProgrammeDay day : liveProgrammeDays.getValue()) {
                                if (selectedDate.getTime().getTime() == day.day.getTime()) {
                                    // Subscribed without observeOn, so onSuccess runs on the I/O
                                    // thread and posts the result.
                                    BaseApplication.componentApplication().repositoryProgrammeHall().loadForNotes(day.id)
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(new DisposableSingleObserverAdapter<List<ProgrammeHall>>() {
                                                @Override
                                                public void onSuccess(List<ProgrammeHall> halls) {
                                                    super.onSuccess(halls);
                                                    dispose();

                                                    liveProgrammeHalls.postValue(new ProgrammeDayWithHalls(day, halls));
                                                }
                                            });
                                    return;
                                }
                            }
                        }
                    });
                }
            }
        });

        liveProgramme.observe(getViewLifecycleOwner(), programme -> {
            // If no programme came in the arguments, no days load and the calendar stays empty.
            if (programme != null) {
                BaseApplication.componentApplication().repositoryProgrammeDay().loadForNotes(programme.id)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new DisposableSingleObserverAdapter<List<ProgrammeDay>>() {
                            @Override
                            public void onSuccess(List<ProgrammeDay> days) {
                                super.onSuccess(days);
                                dispose();

                                liveProgrammeDays.postValue(days);
                            }
                        });
            }
        });

        // Starts the chain for this view; each recreated view posts again and reloads the days.
        liveProgramme.postValue(programme);
        return root;
    }
}
