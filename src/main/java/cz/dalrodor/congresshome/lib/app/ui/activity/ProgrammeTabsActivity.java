/*
 * Shows a tabbed pager with one page per programme found under the event's menu items of type
 * programmes, while the kind of page follows the type of the screen's own menu item. onCreate
 * loads the event's menu items on an I/O thread, fetches each programme menu item's programmes one
 * after another and gathers them into one list. It then hands that list to showProgrammes on the
 * main thread. showProgrammes builds one fragment per programme, with the programme and the total
 * count as arguments, binds the pager to the tab strip and hides the strip when there is only one
 * page.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.adapter.SimpleViewPagerAdapter;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.ui.fragment.LiveProgrammeHallsFragment;
import cz.dalrodor.congresshome.lib.app.ui.fragment.MyNotesFragment;
import cz.dalrodor.congresshome.lib.app.ui.fragment.MyProgrammeFragment;
import cz.dalrodor.congresshome.lib.app.utils.support.BundleBuilder;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import cz.dalrodor.congresshome.lib.db.model.enums.MenuType;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/** My programme, my notes or live programme (by the menu item's type): one tab per programme. */
public class ProgrammeTabsActivity extends BaseActivity {

    @BindView(R2.id.programme_tabs)
    TabLayout tabLayout;
    @BindView(R2.id.programme_pager)
    ViewPager viewPager;

    @Override
    protected int layoutRes() {
        return R.layout.activity_programme_tabs;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These menu items have no programmes of their own: show those of the event's programme menu items.
        BaseApplication.componentApplication().repositoryMenuItem().loadForEvent(menuItem.eventId)
                .flattenAsObservable(items -> items)
                .filter(item -> item.type == MenuType.programmes)
                .concatMapSingle(item -> BaseApplication.componentApplication().repositoryProgramme().loadForMenuItem(item.id))
                .flatMapIterable(programmes -> programmes)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserverAdapter<List<Programme>>() {
                    @Override
                    public void onSuccess(List<Programme> programmes) {
                        super.onSuccess(programmes);
                        // The Single yields one value, so the observer is released as soon as it
                        // has it. concatMapSingle above keeps the menu items' order, e.g. item A
                        // with programme P1 and item B with P2 and P3 give the tabs P1, P2, P3.
                        dispose();
                        showProgrammes(programmes);
                    }
                });
    }

    private void showProgrammes(List<Programme> programmes) {
        SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager());
        for (Programme programme : programmes) {
            // Every page is of the same kind: myNotes gives notes pages, liveProgramme gives live
            // hall pages, and any other type gives my-programme pages.
            Fragment fragment = menuItem.type == MenuType.myNotes ? new MyNotesFragment()
                    : menuItem.type == MenuType.liveProgramme ? new LiveProgrammeHallsFragment() : new MyProgrammeFragment();
            // Each page learns the total, e.g. programmesCount is 3 on all three pages of the
            // example above.
            fragment.setArguments(new BundleBuilder().put("programme", programme).put("programmesCount", programmes.size()).build());
            adapter.addFrag(fragment, programme.caption);
        }
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setBackgroundColor(BaseApplication.getApplication().getPrimaryDarkColor());
        // With a single programme the strip is hidden but its page still shows; zero programmes
        // leave an empty pager.
        tabLayout.setVisibility(programmes.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public TabLayout getTabLayout() {
        // Returns the strip bound from the layout, overriding the base activity's getTabLayout.
        return tabLayout;
    }
}
