/*
 * Shows a programme's favourite items as a day calendar above tabbed pages, one page per hall. The
 * work runs as a chain of LiveData values, each observed with the view lifecycle. The programme
 * argument triggers a background load of its favourite days. The day list builds or updates the
 * horizontal calendar, choosing a calendar date loads that day's favourite halls, and the hall
 * list rebuilds the pager. Background results are handed back with postValue, so the observers run
 * on the main thread. The calendar is created from the first non-empty day list a view receives
 * and reused for later ones.
 */
package cz.dalrodor.congresshome.lib.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.adapter.TabViewPagerAdapter;
import cz.dalrodor.congresshome.lib.app.bean.ProgrammeDayWithHalls;
import cz.dalrodor.congresshome.lib.app.ui.list.myprogramme.MyProgrammeItemListFragment;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendar;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendarView;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalLayoutManager;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.adapter.DaysAdapter;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.utils.HorizontalCalendarListener;
import cz.dalrodor.congresshome.lib.core.di.GeneralFragment;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.ui.utils.ViewPagerUtils;
import cz.dalrodor.congresshome.lib.db.model.IForViewPagerAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Event;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyProgrammeFragment extends GeneralFragment {

    /**
     * Programme read from the fragment arguments in onCreate; it is passed on to every hall page.
     */
    Programme programme;
    /**
     * Pager adapter, created anew with each view.
     */
    TabViewPagerAdapter adapter;
    /**
     * Null until the first non-empty day list reaches the current view; after that, the same
     * instance is updated for later lists.
     */
    HorizontalCalendar horizontalCalendar;

    @BindView(R2.id.tab_layout)
    TabLayout tabLayout;

    @BindView(R2.id.tab_layout_parent)
    AppBarLayout tabLayoutParent;

    @BindView(R2.id.calendar_view)
    HorizontalCalendarView horizontalCalendarView;

    @BindView(R2.id.viewPager)
    ViewPager viewPager;

    /**
     * Seeded once per view with the argument programme; its observer starts the day load.
     */
    private final MutableLiveData<Programme> liveProgramme = new MutableLiveData<>();
    /**
     * Latest favourite day list; the calendar listener also matches a selected date against this
     * list.
     */
    final MutableLiveData<List<ProgrammeDay>> liveProgrammeDays = new MutableLiveData<>();
    /**
     * Selected day together with its favourite halls, which defines the pager pages.
     */
    final MutableLiveData<ProgrammeDayWithHalls> liveProgrammeHalls = new MutableLiveData<>();

    public MyProgrammeFragment() {
        // Required empty public constructor
    }

    @Override
    protected int layoutRes() {
        return R.layout.fragment_my_programme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle holding a Serializable Programme
        // under key "programme"; without arguments, getArguments() returns null and this line
        // throws.
        this.programme = (Programme) getArguments().getSerializable("programme");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new view gets its own calendar; the old one stays bound to the destroyed view.
        horizontalCalendar = null;

        // Until days arrive, the calendar view gets an empty day list and a horizontal layout
        // manager.
        horizontalCalendarView.setAdapter(new DaysAdapter(null, Collections.emptyList(), null, null));
        horizontalCalendarView.setLayoutManager(new HorizontalLayoutManager(getContext(), false));

        // Uses the child fragment manager, since the pages are fragments nested in this one.
        adapter = new TabViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, ViewPagerUtils.getProgrammePageTransformer());
        // Tabs follow the pager's pages, so each hall becomes one tab.
        tabLayout.setupWithViewPager(viewPager);

        // Only the colours are refreshed on each event change; the Event value itself is not read.
        BaseApplication.liveDataHolder().getEventLiveData().observe(getViewLifecycleOwner(), new Observer<Event>() {
            @Override
            public void onChanged(Event event) {
                horizontalCalendarView.setBackgroundColor(BaseApplication.getApplication().getPrimaryColor());
                tabLayoutParent.setBackgroundColor(BaseApplication.getApplication().getPrimaryDarkColor());
            }
        });

        liveProgrammeHalls.observe(getViewLifecycleOwner(), new Observer<ProgrammeDayWithHalls>() {
            @Override
            public void onChanged(ProgrammeDayWithHalls programmeDayWithEntities) {

                // Both lists are filled in step, so a page and its hall share the same position.
                final List<Fragment> fragments = new ArrayList<>();
                final List<IForViewPagerAdapter> groups = new ArrayList<>();
                for (ProgrammeHall programmeHall: programmeDayWithEntities.halls) {
                    fragments.add(new MyProgrammeItemListFragment(programme, programmeDayWithEntities.day, programmeHall));
                    groups.add(programmeHall);
                }

                // An empty hall list leaves the pager with no pages.
                adapter.setAll(fragments,groups);
                // New tabs start from the left edge rather than from the previous scroll offset.
                tabLayout.setScrollX(0);
            }
        });

        liveProgrammeDays.observe(getViewLifecycleOwner(), new Observer<List<ProgrammeDay>>() {
            @Override
            public void onChanged(List<ProgrammeDay> programmeDays) {
                // An empty day list changes nothing, and the calendar keeps what it showed.
                if(!programmeDays.isEmpty()) {

                    // Today at local midnight: 14:37:05.120 becomes 00:00:00.000, so it can equal
                    // a stored day's millisecond value.
                    Calendar currentDay = Calendar.getInstance();
                    currentDay.set(Calendar.HOUR, 0);
                    currentDay.set(Calendar.HOUR_OF_DAY, 0);
                    currentDay.set(Calendar.MINUTE, 0);
                    currentDay.set(Calendar.SECOND, 0);
                    currentDay.set(Calendar.MILLISECOND, 0);

                    Calendar selectedDate = null;
                    List<Calendar> days = new ArrayList<>();
                    // At most five days are shown on screen, and fewer programme days shrink that
                    // number: 3 days give 3 cells, and 8 days give 5.
                    int numberOfVisibleDays = 5;
                    if(programmeDays.size() < numberOfVisibleDays) {
                        numberOfVisibleDays = programmeDays.size();
                    }

                    // Preselect today if it is one of the programme days, otherwise the first day
                    for (ProgrammeDay programmeDay: programmeDays) {

                        // The first day is the fallback selection.
                        if(selectedDate == null) {
                            selectedDate = Calendar.getInstance();
                            selectedDate.setTime(programmeDay.day);
                        }

                        // Uses exact millisecond equality, so a day matches today only if it is
                        // stored at local midnight.
                        if(currentDay.getTime().getTime() == programmeDay.day.getTime()) {
                            selectedDate.setTime(programmeDay.day);
                        }
                        Calendar day = Calendar.getInstance();
                        day.setTime(programmeDay.day);

                        days.add(day);
                    }

                    // The calendar is built once per view. Later day lists reuse it, replacing its
                    // days and its selection in place.
                    if(horizontalCalendar != null) {
                        horizontalCalendar.setDays(days);
                        horizontalCalendar.selectDate(selectedDate, true);
                        // Cell widths are recomputed for the new day list before the redraw.
                        horizontalCalendar.getCalendarView().getAdapter().refreshCellWidth();
                        horizontalCalendar.refresh();
                    } else {
                        // Built on the fragment's view by the calendar_view id; by
                        // SimpleDateFormat patterns, the cells show the day of the month, the
                        // month name and the weekday name.
                        horizontalCalendar = new HorizontalCalendar.Builder(view, R.id.calendar_view)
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

                        // The listener is attached only when the calendar is created; reuse keeps
                        // it.
                        horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
                            @Override
                            public void onDateSelected(Calendar date, int position) {

                                // Looks up the tapped date in the current day list by exact
                                // millisecond value. A date with no match loads nothing, and the
                                // break stops at the first match, so one selection starts one
                                // load.
                                for (ProgrammeDay programmeDay: liveProgrammeDays.getValue()) {

                                    if(date.getTime().getTime() == programmeDay.day.getTime()) {

                                        // Subscribed on the io scheduler with no observeOn, so
                                        // onSuccess runs off the main thread; postValue below
                                        // moves the result to the main thread.
                                        BaseApplication.componentApplication().repositoryProgrammeHall().loadForFavorites(programmeDay.id)
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(new DisposableSingleObserverAdapter<List<ProgrammeHall>>() {
                                                    @Override
                                                    public void onSuccess(List<ProgrammeHall> programmeHalls) {
                                                        super.onSuccess(programmeHalls);
                                                        // The observer disposes of itself once the single
                                                        // result is delivered.
                                                        dispose();

                                                        liveProgrammeHalls.postValue(new ProgrammeDayWithHalls(programmeDay, programmeHalls));
                                                    }
                                                });

                                        break;
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });

        liveProgramme.observe(getViewLifecycleOwner(), new Observer<Programme>() {
            @Override
            public void onChanged(Programme programme) {
                // A null programme starts no load.
                if(programme != null) {
                    // Same threading as the hall load: success arrives in the background, and
                    // postValue hands the list to the main thread.
                    BaseApplication.componentApplication().repositoryProgrammeDay().loadForFavorites(programme.id)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new DisposableSingleObserverAdapter<List<ProgrammeDay>>() {
                                @Override
                                public void onSuccess(List<ProgrammeDay> programmeDays) {
                                    super.onSuccess(programmeDays);
                                    dispose();

                                    liveProgrammeDays.postValue(programmeDays);
                                }
                            });
                }
            }
        });
        // Starts the chain; postValue delivers the programme on the main thread to the observer
        // registered just above.
        liveProgramme.postValue(programme);

        return view;
    }
}
