/*
 * Shows one person's part of a congress programme as a horizontal day calendar above a tabbed
 * pager with one page per hall. The data moves through three LiveData values in a chain. The
 * programme posted at the end of view creation triggers a background load of the person's days.
 * The loaded days build or refresh the calendar. Picking a date loads that day's halls, and the
 * halls rebuild the pager pages. The "person" and "programme" arguments must be set before
 * onCreate, because every load and every page depends on them.
 */
package cz.dalrodor.congresshome.lib.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import cz.dalrodor.congresshome.lib.app.ui.list.personitem.detail.PersonProgrammeItemListFragment;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendar;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendarView;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalLayoutManager;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.adapter.DaysAdapter;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.utils.HorizontalCalendarListener;
import cz.dalrodor.congresshome.lib.core.di.GeneralFragment;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.ui.utils.ViewPagerUtils;
import cz.dalrodor.congresshome.lib.db.model.IForViewPagerAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Person;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Each stage of the chain is observed with the view lifecycle owner, so a re-created view
 * registers fresh observers and drops the old ones.
 */
public class PersonProgrammeFragment extends GeneralFragment {

    @BindView(R2.id.calendar_view)
    HorizontalCalendarView horizontalCalendarView;
    @BindView(R2.id.viewPager)
    ViewPager viewPager;
    @BindView(R2.id.tabs)
    TabLayout tabLayout;
    @BindView(R2.id.tabsParent)
    AppBarLayout tabLayoutParent;

    /**
     * Read once from the arguments in onCreate and passed on to every hall page and repository
     * query.
     */
    Person person;
    Programme programme;
    /**
     * Null until the first non-empty day list arrives for the current view; after that the same
     * calendar is updated in place.
     */
    HorizontalCalendar horizontalCalendar;
    /**
     * Rebuilt with each view, using the child fragment manager, so hall pages belong to this
     * fragment.
     */
    TabViewPagerAdapter adapter;

    /**
     * Start of the chain: programme, then days, then the selected day with its halls, each stage
     * feeding the next through its observer.
     */
    private final MutableLiveData<Programme> liveProgramme = new MutableLiveData<>();
    final MutableLiveData<List<ProgrammeDay>> liveProgrammeDays = new MutableLiveData<>();
    final MutableLiveData<ProgrammeDayWithHalls> liveProgrammeHalls = new MutableLiveData<>();

    @Override
    protected int layoutRes() {
        return R.layout.fragment_person_programme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both casts need the arguments Bundle to hold Serializable Person and Programme objects
        // under these keys.
        person = (Person) getArguments().getSerializable("person");
        programme = (Programme) getArguments().getSerializable("programme");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // A new view gets its own calendar; the old one stays bound to the destroyed view.
        horizontalCalendar = null;

        // Gives the list an empty days adapter and layout manager until the real days are loaded
        // and the calendar is built.
        horizontalCalendarView.setAdapter(new DaysAdapter(null, Collections.emptyList(), null, null));
        horizontalCalendarView.setLayoutManager(new HorizontalLayoutManager(getContext(), false));

        adapter = new TabViewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, ViewPagerUtils.getProgrammePageTransformer());
        tabLayout.setupWithViewPager(viewPager);

        // Recolours the calendar and tab strip from the application's colours each time the event
        // value changes.
        BaseApplication.liveDataHolder().getEventLiveData().observe(getViewLifecycleOwner(), event -> {
            horizontalCalendarView.setBackgroundColor(BaseApplication.getApplication().getPrimaryColor());
            tabLayoutParent.setBackgroundColor(BaseApplication.getApplication().getPrimaryDarkColor());
        });

        // Makes one page per hall, in the order the halls arrive. Each hall is also the page's
        // model, so the tabs follow the same order.
        liveProgrammeHalls.observe(getViewLifecycleOwner(), selectedDay -> {
            final List<Fragment> fragments = new ArrayList<>();
            final List<IForViewPagerAdapter> models = new ArrayList<>();

            for (ProgrammeHall item : selectedDay.halls) {
                fragments.add(new PersonProgrammeItemListFragment(person, programme, selectedDay.day, item));
                models.add(item);
            }

            adapter.setAll(fragments, models);
            // Scrolls the tab strip back to its start, so a new day's tabs are not shown at the
            // offset left from the previous day.
            tabLayout.setScrollX(0);
        });

        liveProgrammeDays.observe(getViewLifecycleOwner(), programmeDays -> {
            // An empty day list changes nothing, and any calendar already built stays as it was.
            if (!programmeDays.isEmpty()) {
                // Caps the visible cells at five. For example, 3 days give 3 cells and 8 days give
                // 5.
                int programmeDaysVisibleOnScreen = 5;
                if (programmeDays.size() < programmeDaysVisibleOnScreen) {
                    programmeDaysVisibleOnScreen = programmeDays.size();
                }

                Calendar selectedDate = null;
                // Today at local midnight, so it can be compared with day values by exact
                // milliseconds.
                Calendar now = Calendar.getInstance();
                now.set(Calendar.HOUR, 0);
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);

                final List<Calendar> days = new ArrayList<>();

                for (ProgrammeDay item : programmeDays) {
                    // The first day is the default selection, and a later exact match with today
                    // replaces it. For days 10, 11 and 12 with today being 11, day 11 is selected;
                    // if today is not in the list, day 10 is.
                    if (selectedDate == null) {
                        selectedDate = Calendar.getInstance();
                        selectedDate.setTime(item.day);
                    }
                    // Equality in milliseconds, so it matches only a day stored at exactly local
                    // midnight.
                    if (now.getTime().getTime() == item.day.getTime()) {
                        selectedDate.setTime(item.day);
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(item.day);
                    days.add(calendar);
                }

                // The calendar is built once per view. Later day lists reuse it, and the visible cell
                // count is set only here at first build.
                if (horizontalCalendar != null) {
                    horizontalCalendar.setDays(days);
                    horizontalCalendar.selectDate(selectedDate, true);
                    // After the day list changes, the cell width is recalculated before the
                    // refresh.
                    horizontalCalendar.getCalendarView().getAdapter().refreshCellWidth();
                    horizontalCalendar.refresh();
                } else {
                    horizontalCalendar = new HorizontalCalendar.Builder(view, R.id.calendar_view)
                            .days(days)
                            .defaultSelectedDate(selectedDate)
                            .mode(HorizontalCalendar.Mode.DAYS)
                            .datesNumberOnScreen(programmeDaysVisibleOnScreen)
                            .configure()
                            .formatTopText("dd")
                            .sizeTopText(24)
                            .formatMiddleText("MMMM")
                            .sizeMiddleText(14)
                            .formatBottomText("EEEE")
                            .sizeBottomText(14)
                            .end()
                            .build();

                    // The listener looks days up in the LiveData's current value, not in the list
                    // captured at build time, so it follows later day lists too.
                    horizontalCalendar.setCalendarListener(new HorizontalCalendarListener() {
                        @Override
                        public void onDateSelected(Calendar date, int position) {
                            for (final ProgrammeDay item : liveProgrammeDays.getValue()) {
                                // Finds the tapped day by exact time and stops at the first match.
                                // A date with no matching day loads nothing.
                                if (date.getTime().getTime() == item.day.getTime()) {
                                    // Loads the halls on the io scheduler. postValue is needed
                                    // because onSuccess runs off the main thread.
                                    BaseApplication.componentApplication().repositoryProgrammeHall()
                                            .loadForPerson(person.id, item.id)
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(new DisposableSingleObserverAdapter<List<ProgrammeHall>>() {
                                                @Override
                                                public void onSuccess(List<ProgrammeHall> programmeHalls) {
                                                    super.onSuccess(programmeHalls);

                                                    // The subscription ends after its single result, and
                                                    // the halls are posted together with the day they
                                                    // belong to.
                                                    dispose();
                                                    liveProgrammeHalls.postValue(new ProgrammeDayWithHalls(item, programmeHalls));
                                                }
                                            });
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        });

        liveProgramme.observe(getViewLifecycleOwner(), programme -> {
            // A null programme starts no load, so the calendar and pages stay empty.
            if (programme != null) {
                // Days are loaded on the io scheduler for this person and programme, and the
                // result is handed to the days observer through postValue.
                BaseApplication.componentApplication().repositoryProgrammeDay()
                        .loadForPerson(person.id, programme.id)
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
        });

        // Posting the argument programme starts the chain, after all observers are registered. The
        // value is delivered on the main thread once the view lifecycle is active.
        liveProgramme.postValue(programme);

        return view;
    }

}
