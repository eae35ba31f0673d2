/*
 * Shows the halls returned by the live hall query for one programme as swipeable tabs, each tab
 * holding an item list for that hall. Data moves through two LiveData values in a fixed chain.
 * Posting the programme in onCreateView makes the liveProgramme observer load the halls on an I/O
 * thread and post them to liveProgrammeHalls. That observer then loads the live day and builds the
 * tab fragments on the main thread. Both observers are registered in onCreate against the fragment
 * itself, so they outlive view rebuilds, and each new view posts the programme again and reloads
 * everything.
 */
package cz.dalrodor.congresshome.lib.app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.adapter.SortableTabViewPagerAdapter;
import cz.dalrodor.congresshome.lib.app.adapter.support.FragmentHolder;
import cz.dalrodor.congresshome.lib.app.ui.list.liveprogramme.LiveProgrammeItemListFragment;
import cz.dalrodor.congresshome.lib.app.utils.support.BundleBuilder;
import cz.dalrodor.congresshome.lib.core.di.GeneralFragment;
import cz.dalrodor.congresshome.lib.core.ui.utils.ViewPagerUtils;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class LiveProgrammeHallsFragment extends GeneralFragment {

    //-----cache---------------------------------------------------------------
    Programme programme;

    //-----ui------------------------------------------------------------------
    @BindView(R2.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R2.id.tab_layout_parent)
    AppBarLayout tabLayoutParent;
    @BindView(R2.id.viewPager)
    ViewPager viewPager;
    /**
     * Created in onCreate rather than with the view, so the same adapter, and the child fragments
     * it holds, is attached to each new ViewPager.
     */
    SortableTabViewPagerAdapter adapter;

    //-----live data-----------------------------------------------------------
    private final MutableLiveData<Programme> liveProgramme = new MutableLiveData<>();
    /**
     * Package-private. It carries the hall list from the I/O-thread query to the main-thread
     * observer that builds the tabs.
     */
    final MutableLiveData<List<ProgrammeHall>> liveProgrammeHalls = new MutableLiveData<>();

    //-----fragment state------------------------------------------------------
    FragmentHolder selectedFragmentHolder = null;

    @Override
    protected int layoutRes() {
        return R.layout.fragment_live_programme_halls;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null and hold a Programme under "programme", or this throws.
        // The value is passed to every hall fragment and re-posted each time a view is created.
        programme = (Programme) getArguments().getSerializable("programme");

        adapter = new SortableTabViewPagerAdapter(getChildFragmentManager());
        liveProgrammeHalls.observe(this, programmeHalls -> {
            // Every new hall list triggers a fresh day query. liveProgramme already holds a value
            // here, because halls are only loaded in response to it. Results are observed on the
            // main thread because the views and adapter are touched below.
            BaseApplication.componentApplication().repositoryProgrammeDay().loadLive(liveProgramme.getValue().id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DisposableSingleObserver<ProgrammeDay>() {
                        @Override
                        public void onSuccess(ProgrammeDay programmeDay) {
                            dispose();

                            int programmesCount = getArguments().getInt("programmesCount", 0);
                            // A missing "programmesCount" defaults to 0, so only an explicit count
                            // of 1 gives the dark colour; 0 or 2 give the primary colour.
                            tabLayoutParent.setBackgroundColor(programmesCount == 1 ? BaseApplication.getApplication().getPrimaryDarkColor() : BaseApplication.getApplication().getPrimaryColor());

                            List<FragmentHolder> fragments = new ArrayList<>();
                            // One list fragment per hall, in the order the repository returned
                            // them. The hall is passed under both "parent" and "programmeHall",
                            // and its id under "id".
                            for (ProgrammeHall programmeHall : programmeHalls) {
                                final LiveProgrammeItemListFragment fragment = new LiveProgrammeItemListFragment();
                                fragment.setArguments(
                                        new BundleBuilder()
                                                .put("id", programmeHall.id)
                                                .put("parent", programmeHall)
                                                .put("programmeHall", programmeHall)
                                                .put("programmeDay", programmeDay)
                                                .put("programme", programme)
                                                .build()
                                );
                                fragments.add(new FragmentHolder(fragment, programmeHall));
                            }
                            adapter.setContentSafely(fragments);
                            // Restores the user's earlier choice after the content is replaced. If
                            // the selected holder sat at index 2 and the new list contains it at
                            // index 1, the pager animates to index 1. If the list no longer
                            // contains it, the pager is left where setContentSafely put it.
                            if (selectedFragmentHolder != null) {
                                if (adapter.getFragmentHolderList().contains(selectedFragmentHolder)) {
                                    final int fragmentIndex = adapter.getFragmentHolderList().indexOf(selectedFragmentHolder);
                                    viewPager.setCurrentItem(fragmentIndex, true);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Failures are only disposed of, so the tabs keep whatever content
                            // they had.
                            dispose();
                        }
                    });
        });
        // No observeOn here, so onSuccess runs on the I/O thread; that is why the result goes out
        // through postValue, which delivers it on the main thread.
        liveProgramme.observe(this, programme -> BaseApplication.componentApplication().repositoryProgrammeHall().loadLive(programme.id)
                .subscribeOn(Schedulers.io()).subscribe(new DisposableSingleObserver<List<ProgrammeHall>>() {
                    @Override
                    public void onSuccess(List<ProgrammeHall> programmeHalls) {
                        dispose();

                        liveProgrammeHalls.postValue(programmeHalls);
                    }

                    @Override
                    public void onError(Throwable e) {
                        dispose();
                    }
                }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // Relies on onCreate having created the adapter before the view is built.
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, ViewPagerUtils.getProgrammePageTransformer());
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (adapter.getCount() > 0) {
                    // Remembered across content replacements so the same hall can be reselected;
                    // it stays null until a page is selected. The count check avoids calling
                    // get(position) while the adapter has no pages.
                    selectedFragmentHolder = adapter.getFragmentHolderList().get(position);
                } else {
                    selectedFragmentHolder = null;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Tied to the view's lifecycle, so the observer goes away with this view. Each event
        // resets the tab bar to the primary colour, whatever programmesCount was.
        BaseApplication.liveDataHolder()
                .getEventLiveData()
                .observe(getViewLifecycleOwner(), event -> {
                    tabLayoutParent.setBackgroundColor(BaseApplication.getApplication().getPrimaryColor());
                });

        // Starts the load chain; postValue hands the value to the main thread, so the observer
        // runs after this method returns.
        liveProgramme.postValue(programme);
        return root;
    }
}
