/*
 * Shows one person in a tabbed pager. The "person" extra is required, since its name is read right
 * after the base setup. The programmes that include this person are loaded on an io thread, and
 * showTabs builds the pager with About first and then one tab per programme. On error, only About
 * is shown. Up closes the screen instead of going Home, and getTabLayout exposes the tabs.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import cz.dalrodor.congresshome.lib.app.BaseApplication;
import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.R2;
import cz.dalrodor.congresshome.lib.app.adapter.SimpleViewPagerAdapter;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.ui.fragment.PersonAboutFragment;
import cz.dalrodor.congresshome.lib.app.ui.fragment.PersonProgrammeFragment;
import cz.dalrodor.congresshome.lib.app.utils.support.BundleBuilder;
import cz.dalrodor.congresshome.lib.core.rx.DisposableSingleObserverAdapter;
import cz.dalrodor.congresshome.lib.db.model.entity.Person;
import cz.dalrodor.congresshome.lib.db.model.entity.Programme;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

/** A person (extra "person"): tab About, then one tab per programme the person is in. */
public class PersonActivity extends BaseActivity {

    @BindView(R2.id.person_tabs)
    TabLayout tabLayout;
    @BindView(R2.id.person_pager)
    ViewPager viewPager;

    Person person;

    @Override
    protected int layoutRes() {
        return R.layout.activity_person;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required: a missing extra leaves person null, and the subtitle or the loadForPerson call
        // below then throws.
        person = (Person) getIntent().getSerializableExtra("person");
        if (toolbar != null) {
            toolbar.setSubtitle(person.getName());
        }

        BaseApplication.componentApplication().repositoryProgramme().loadForPerson(person.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserverAdapter<List<Programme>>() {
                    @Override
                    public void onSuccess(List<Programme> programmes) {
                        super.onSuccess(programmes);
                        dispose();
                        showTabs(programmes);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        dispose();
                        // A failed load still shows the person, with the About tab alone.
                        showTabs(Collections.emptyList());
                    }
                });
    }

    private void showTabs(List<Programme> programmes) {
        // showTabs runs once per screen creation, from either the success or the error callback,
        // so the adapter is built only once.
        SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager());
        PersonAboutFragment aboutFragment = new PersonAboutFragment();
        // Each fragment gets its data as arguments, which Android keeps when it recreates
        // fragments.
        aboutFragment.setArguments(new BundleBuilder().put("person", person).build());
        adapter.addFrag(aboutFragment, getString(R.string.tab_person_about));
        for (Programme programme : programmes) {
            PersonProgrammeFragment programmeFragment = new PersonProgrammeFragment();
            // Programme tabs get both the person and their own programme, and each tab is titled
            // with the programme caption.
            programmeFragment.setArguments(new BundleBuilder().put("person", person).put("programme", programme).build());
            adapter.addFrag(programmeFragment, programme.caption);
        }
        viewPager.setAdapter(adapter);
        // Links the tabs to the pager, so selecting a tab changes the page and swiping changes the
        // selected tab.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean isMenuButtonHamburger() {
        // Up only finishes this screen and returns to the one that opened it.
        return false;
    }

    @Override
    public TabLayout getTabLayout() {
        // Non-null here, unlike the base class.
        return tabLayout;
    }
}
