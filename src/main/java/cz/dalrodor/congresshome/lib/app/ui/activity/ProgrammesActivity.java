/*
 * Shows one programme's schedule: days in a horizontal calendar and each day's halls as tabs. The
 * programme comes from the "programme" intent extra and is posted to liveProgramme, whose observer
 * loads its days on the io scheduler and posts them to liveProgrammeDays. That observer builds or
 * refreshes the calendar, and picking a date loads that day's halls into liveProgrammeHalls, which
 * rebuilds the pager with one list fragment per hall. Search data, event-bus updates and the sync
 * button all feed back by reposting the programme, so the whole chain reloads with the current
 * filter.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.adapter.TabViewPagerAdapter;
import cz.dalrodor.congresshome.lib.app.bean.ProgrammeDayWithHalls;
import cz.dalrodor.congresshome.lib.app.busevent.LoadChildren;
import cz.dalrodor.congresshome.lib.app.busevent.LoadItem;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.ui.list.programmeitem.ProgrammeItemListFragment;
import cz.dalrodor.congresshome.lib.app.ui.view.filter.ProgrammeFilterView;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendar;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalCalendarView;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.HorizontalLayoutManager;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.adapter.DaysAdapter;
import cz.dalrodor.congresshome.lib.app.ui.view.horizontalcalendar.utils.HorizontalCalendarListener;
import cz.dalrodor.congresshome.lib.app.utils.DatabaseUtils;
import cz.dalrodor.congresshome.lib.app.utils.UiUtils;
import cz.dalrodor.congresshome.lib.app.utils.support.DatabaseFetchListenerAdapter;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.core.rx.ObserverAdapter;
import cz.dalrodor.congresshome.lib.core.ui.utils.ViewPagerUtils;
import cz.dalrodor.congresshome.lib.db.bean.SearchProgrammeData;
import cz.dalrodor.congresshome.lib.db.model.BaseEntity;
import cz.dalrodor.congresshome.lib.db.model.IForViewPagerAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;
import cz.dalrodor.congresshome.lib.db.model.enums.MenuType;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProgrammesActivity extends BaseActivity implements IProgrammeSearchable {

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.tab_layout_parent)
    AppBarLayout tabLayoutParent;
    @BindView(R.id.calendar_view)
    HorizontalCalendarView horizontalCalendarView;
    /**
     * Not bound by ButterKnife; it stays null until the first non-empty day list arrives, and
     * later lists update this same instance.
     */
    HorizontalCalendar horizontalCalendar;
    @BindView(R.id.programme_filter_view)
    ProgrammeFilterView programmeFilterView;
    /**
     * Current filter; while it holds a value, the day and hall queries use the search variants
     * instead of loading everything for the owner.
     */
    public MutableLiveData<SearchProgrammeData> liveSearchData = new MutableLiveData<>();
    TabViewPagerAdapter adapter;

    @Override
    protected int layoutRes() {
        return R.layout.activity_programmes;
    }

    @Override
    public MenuType getMenuType() {
        return MenuType.programmes;
    }

    Programme programme;
    /**
     * Each posted programme sets the toolbar subtitle and reloads the day list.
     */
    private final MutableLiveData<Programme> liveProgramme = new MutableLiveData<>();
    /**
     * Set from the io-thread result of the day query and read again by the calendar listener to
     * map a picked date back to its ProgrammeDay.
     */
    final MutableLiveData<List<ProgrammeDay>> liveProgrammeDays = new MutableLiveData<>();
    /**
     * Carries the picked day together with its halls, so each tab fragment gets both.
     */
    final MutableLiveData<ProgrammeDayWithHalls> liveProgrammeHalls = new MutableLiveData<>();

    /**
     * Set in onCreateOptionsMenu; the liveSearchData observer uses it, so search data should not
     * be posted before the menu exists.
     */
    public MenuItem searchMenuItem;
    MenuItem synchronizationActionMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives the calendar view an empty adapter and a layout manager so it can lay out before
        // any days are loaded.
        horizontalCalendarView.setAdapter(new DaysAdapter(null, Collections.emptyList(), null, null));
        horizontalCalendarView.setLayoutManager(new HorizontalLayoutManager(this, false));

        programme = (Programme) getIntent().getSerializableExtra("programme");

        adapter = new TabViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, ViewPagerUtils.getProgrammePageTransformer());
        tabLayout.setupWithViewPager(viewPager);

        // Recolours the tab bar with the application's primary dark colour whenever the event live
        // data changes.
        BaseApplication.liveDataHolder().getEventLiveData().observe(this, event -> {
            tabLayoutParent.setBackgroundColor(BaseApplication.getApplication().getPrimaryDarkColor());
        });

        liveProgrammeHalls.observe(this, new Observer<ProgrammeDayWithHalls>() {
            @Override
            public void onChanged(@Nullable ProgrammeDayWithHalls halls) {
                List<Fragment> fragments = new ArrayList<>();
                List<IForViewPagerAdapter> viewPagerItems = new ArrayList<>();
                // Replaces every page on each change: one ProgrammeItemListFragment per hall, with
                // the hall itself as the tab item at the same index.
                for (ProgrammeHall hall : halls.halls) {
                    fragments.add(new ProgrammeItemListFragment(programme, halls.day, hall));
                    viewPagerItems.add(hall);
                }
                adapter.setAll(fragments, viewPagerItems);
                // Scrolls the tab strip back to its start, since the old scroll offset may not fit
                // the new set of tabs.
                tabLayout.setScrollX(0);
            }
        });

        liveProgrammeDays.observe(this, new Observer<List<ProgrammeDay>>() {
            @Override
            public void onChanged(@Nullable final List<ProgrammeDay> list) {
                if (!list.isEmpty()) {
                    // Shows at most five days at once, or fewer when the programme is shorter: 3
                    // days gives 3, 8 days gives 5. This count is only used when the calendar is
                    // first built.
                    int numberOfVisibleDays = 5;
                    if (list.size() < numberOfVisibleDays) {
                        numberOfVisibleDays = list.size();
                    }
                    Calendar selectedDate = null;
                    // Midnight today, used to preselect today's entry.
                    Calendar startDate = Calendar.getInstance();
                    startDate.set(Calendar.HOUR, 0);
                    startDate.set(Calendar.HOUR_OF_DAY, 0);
                    startDate.set(Calendar.MINUTE, 0);
                    startDate.set(Calendar.SECOND, 0);
                    startDate.set(Calendar.MILLISECOND, 0);
                    List<Calendar> dates = new ArrayList<>();
                    for (ProgrammeDay programmeDay : list) {
                        // The first day is the default selection, so with no match for today the
                        // calendar opens on the programme's first day.
                        if (selectedDate == null) {
                            selectedDate = Calendar.getInstance();
                            selectedDate.setTime(programmeDay.day);
                        }
                        // Exact millisecond match, so only a day stored as local midnight of today
                        // is selected.
                        if (startDate.getTime().getTime() == programmeDay.day.getTime()) {
                            selectedDate.setTime(programmeDay.day);
                        }
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(programmeDay.day);
                        dates.add(cal);
                    }

                    // After the first build, a new day list (for example from a changed filter) is
                    // pushed into the existing calendar and redrawn.
                    if (horizontalCalendar != null) {
                        horizontalCalendar.setDays(dates);
                        horizontalCalendar.selectDate(selectedDate, true);
                        horizontalCalendar.getCalendarView().getAdapter().refreshCellWidth();
                        horizontalCalendar.refresh();
                    } else {
                        horizontalCalendar = new HorizontalCalendar.Builder(ProgrammesActivity.this, R.id.calendar_view)
                                .days(dates)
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
                            public void onDateSelected(Calendar date, int position) {
                                // Finds the ProgrammeDay whose timestamp equals the picked date;
                                // only the first match triggers a hall query.
                                for (ProgrammeDay programmeDay : liveProgrammeDays.getValue()) {
                                    if (date.getTime().getTime() == programmeDay.day.getTime()) {
                                        // With an active filter only matching halls for the day
                                        // are searched; otherwise all halls owned by the day are
                                        // loaded. Either query runs on the io scheduler.
                                        Single<List<ProgrammeHall>> hallSingle = liveSearchData.getValue() != null ? BaseApplication.componentApplication().repositoryProgrammeHall().searchInDay(programmeDay.id, liveSearchData.getValue()).subscribeOn(Schedulers.io())
                                                : BaseApplication.componentApplication().repositoryProgrammeHall().loadForOwner(programmeDay.id).subscribeOn(Schedulers.io());
                                        hallSingle.subscribe(new DisposableSingleObserverAdapter<List<ProgrammeHall>>() {

                                            @Override
                                            public void onSuccess(List<ProgrammeHall> list) {
                                                super.onSuccess(list);
                                                // Disposes after the single result, and uses
                                                // postValue because onSuccess runs off the main
                                                // thread (no observeOn).
                                                dispose();
                                                liveProgrammeHalls.postValue(new ProgrammeDayWithHalls(programmeDay, list));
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

        liveProgramme.observe(this, new Observer<Programme>() {
            @Override
            public void onChanged(@Nullable final Programme programme) {
                // Null programmes are ignored.
                if (programme != null) {
                    if (toolbar != null) {
                        toolbar.setSubtitle(programme.caption);
                    }

                    // Same filter rule as the hall query: search within the programme when search
                    // data is set, else load all its days.
                    Single<List<ProgrammeDay>> daySingle = liveSearchData.getValue() != null ? BaseApplication.componentApplication().repositoryProgrammeDay().searchInProgramme(programme.id, liveSearchData.getValue()).subscribeOn(Schedulers.io())
                            : BaseApplication.componentApplication().repositoryProgrammeDay().loadForOwner(programme.id).subscribeOn(Schedulers.io());

                    daySingle.subscribe(new DisposableSingleObserverAdapter<List<ProgrammeDay>>() {

                        @Override
                        public void onSuccess(List<ProgrammeDay> list) {
                            super.onSuccess(list);
                            dispose();
                            liveProgrammeDays.postValue(list);
                        }
                    });
                }
            }
        });

        // Hands the programme to the filter view, then starts the load chain.
        programmeFilterView.setProgramme(programme);
        liveProgramme.postValue(programme);

        liveSearchData.observe(this, new Observer<SearchProgrammeData>() {
            @Override
            public void onChanged(@Nullable SearchProgrammeData searchData) {
                // A non-initial filter shows a counter action view on the search item with the
                // actual result count; a null or initial filter removes the action view again.
                if (searchData != null && !searchData.isInInitialState()) {
                    View view;
                    // The counter layout is inflated only once; later changes just update its
                    // count text.
                    if (searchMenuItem.getActionView() == null) {
                        searchMenuItem.setActionView(R.layout.counter_menuitem);
                        view = searchMenuItem.getActionView();

                        // A custom action view does not pass clicks to the menu, so taps are
                        // forwarded to onOptionsItemSelected to still open the filter drawer.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onOptionsItemSelected(searchMenuItem);
                            }
                        });

                        searchMenuItem.setActionView(view);
                    } else {
                        view = searchMenuItem.getActionView();
                    }

                    ((TextView) view.findViewById(R.id.count)).setText(String.valueOf(searchData.getActualCount()));
                } else {
                    searchMenuItem.setActionView(null);
                }
                // Reposts the programme from the intent so days, and then halls, are queried again
                // with the new filter.
                liveProgramme.postValue(programme);
            }
        });
    }

    @Override
    public void onSearch(SearchProgrammeData data) {
        this.liveSearchData.postValue(data);
    }

    @Override
    public MutableLiveData<SearchProgrammeData> getLiveSearchData() {
        return this.liveSearchData;
    }

    @Override
    public String getSyncCode() {
        return super.getSyncCode();
    }

    @Override
    public View.OnClickListener getSyncClickListener() {
        // Reloads the programme by id from the repository and runs its synchronization. The toast
        // is shown through runOnUiThread because completion may arrive off the main thread.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatabaseUtils.load(BaseApplication.componentApplication().repositoryProgramme(), programme.id, new DatabaseFetchListenerAdapter<Programme>() {
                    @Override
                    public void onFetch(Programme programme) {
                        synchronizationProcessor.syncProgramme(programme, "syncProgramme")
                                .safeSubscribe(new ObserverAdapter<Programme>() {
                                    @Override
                                    public void onComplete() {
                                        super.onComplete();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                UiUtils.colorizeToast(Toast.makeText(getApplicationContext(), R.string.toast_synchronization_finished, Toast.LENGTH_SHORT)).show();
                                            }
                                        });
                                    }
                                });
                    }
                });
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_programme_menu, menu);
        colorizeOptionsMenu(menu);
        // Kept for the search observer and the click forwarding above.
        searchMenuItem = menu.findItem(R.id.action_search);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always reports the item as handled, after the base handling has run.
        super.onOptionsItemSelected(item);
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_search) {
            // The search action opens the end-side drawer.
            drawer.openDrawer(GravityCompat.END);
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Closes the start drawer first, then the end drawer, and only leaves the activity when
        // neither is open.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer != null && drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadChildren(LoadChildren<BaseEntity, Programme> event) {
        // Reacts only to Programme children loaded for this activity's menu item, and posts the
        // first one whose id matches the shown programme.
        if (event.getParent().id.equals(menuItem.id) && event.getChildrenType().equals(Programme.class)) {
            // post the first loaded child matching the shown programme
            for (Programme item : event.getItems()) {
                if (programme.id.equals(item.id)) {
                    liveProgramme.postValue(item);
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoadItem(LoadItem<BaseEntity> event) {
        // A reloaded Programme with the shown id replaces the displayed one and triggers a full
        // reload.
        if (event.getItem().id.equals(programme.id) && event.getType().equals(Programme.class)) {
            liveProgramme.postValue((Programme) event.getItem());
        }
    }

    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }
}
