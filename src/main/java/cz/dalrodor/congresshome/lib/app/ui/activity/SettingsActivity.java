/*
 * Builds the settings screen as a tabbed pager of five preference pages: behaviour, appearance,
 * notifications, synchronization and application. onCreate creates the pager, links the tab layout
 * to it and then replaces each tab with a custom text-and-icon view. The tab indexes in
 * createTabIcons must match the order in which createViewPager adds the fragments, because tabs
 * are addressed by position.
 */
package cz.dalrodor.congresshome.lib.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import cz.dalrodor.congresshome.lib.app.R;
import cz.dalrodor.congresshome.lib.app.adapter.SimpleViewPagerAdapter;
import cz.dalrodor.congresshome.lib.app.ui.BaseActivity;
import cz.dalrodor.congresshome.lib.app.ui.fragment.SettingsFragment;
import cz.dalrodor.congresshome.lib.app.utils.DisplayUtils;
import cz.dalrodor.congresshome.lib.db.model.enums.MenuType;

public class SettingsActivity extends BaseActivity {

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    LayoutInflater layoutInflater;

    @Override
    protected int layoutRes() {
        return R.layout.activity_settings;
    }

    @Override
    public MenuType getMenuType() {
        return MenuType.settings;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies a fade transition each time the activity starts.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(this);

        // The toolbar may be absent, so the subtitle is only set when it exists.
        if(toolbar != null) {
            toolbar.setSubtitle(R.string.toolbar_subtitle_settings);
        }

        // Order matters: the pager needs its adapter before setupWithViewPager creates the tabs,
        // and the tabs must exist before createTabIcons looks them up by index.
        createViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        createTabIcons();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void createViewPager(ViewPager viewPager) {
        // Each page is a SettingsFragment built from its own preference XML, titled with the same
        // string its tab shows.
        SimpleViewPagerAdapter adapter = new SimpleViewPagerAdapter(getSupportFragmentManager());

        // load settings fragment
        adapter.addFrag(new SettingsFragment(R.xml.preferences_behavior), getString(R.string.pref_tab_behavior));
        adapter.addFrag(new SettingsFragment(R.xml.preferences_appearance), getString(R.string.pref_tab_appearance));
        adapter.addFrag(new SettingsFragment(R.xml.preferences_notifications), getString(R.string.pref_tab_notifications));
        adapter.addFrag(new SettingsFragment(R.xml.preferences_synchronization), getString(R.string.pref_tab_synchronization));
        adapter.addFrag(new SettingsFragment(R.xml.preferences_application), getString(R.string.pref_tab_application));

        viewPager.setAdapter(adapter);
    }

    private void createTabIcons() {
        // Inflated without a parent because the view is attached later as the tab's custom view.
        // Each tab gets a label, a top icon and the tab_indicator_text colour state list as tint.
        AppCompatTextView tabOne = (AppCompatTextView) layoutInflater.inflate(R.layout.tab_text_icon, null);
        tabOne.setText(getString(R.string.pref_tab_behavior));
        tabOne.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gesture_black_24dp, 0, 0);
        tabOne.setSupportCompoundDrawablesTintList(DisplayUtils.getColorStateList(R.color.tab_indicator_text));
        // Index 0 is the behaviour page, the first one added; indexes 1 to 4 follow the same
        // order.
        tabLayout.getTabAt(0).setCustomView(tabOne);

        AppCompatTextView tab2 = (AppCompatTextView) layoutInflater.inflate(R.layout.tab_text_icon, null);
        tab2.setText(getString(R.string.pref_tab_appearance));
        tab2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_settings_brightness_black_24dp, 0, 0);
        tab2.setSupportCompoundDrawablesTintList(DisplayUtils.getColorStateList(R.color.tab_indicator_text));
        tabLayout.getTabAt(1).setCustomView(tab2);

        AppCompatTextView tab3 = (AppCompatTextView) layoutInflater.inflate(R.layout.tab_text_icon, null);
        tab3.setText(getString(R.string.pref_tab_notifications));
        tab3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_notifications_none_black_24dp, 0, 0);
        tab3.setSupportCompoundDrawablesTintList(DisplayUtils.getColorStateList(R.color.tab_indicator_text));
        tabLayout.getTabAt(2).setCustomView(tab3);

        AppCompatTextView tab4 = (AppCompatTextView) layoutInflater.inflate(R.layout.tab_text_icon, null);
        tab4.setText(getString(R.string.pref_tab_synchronization));
        tab4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sync_black_24dp, 0, 0);
        tab4.setSupportCompoundDrawablesTintList(DisplayUtils.getColorStateList(R.color.tab_indicator_text));
        tabLayout.getTabAt(3).setCustomView(tab4);

        AppCompatTextView tab5 = (AppCompatTextView) layoutInflater.inflate(R.layout.tab_text_icon, null);
        tab5.setText(getString(R.string.pref_tab_application));
        tab5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_info_outline_black_24dp, 0, 0);
        tab5.setSupportCompoundDrawablesTintList(DisplayUtils.getColorStateList(R.color.tab_indicator_text));
        tabLayout.getTabAt(4).setCustomView(tab5);
    }

    @Override
    public boolean isMenuButtonHamburger() {
        return false;
    }
}
