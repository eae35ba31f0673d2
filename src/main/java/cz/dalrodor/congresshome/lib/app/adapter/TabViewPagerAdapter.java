/*
 * Shows a fragment for each page and takes each page's title from the item at the same index.
 * setAll replaces both lists at once and then notifies the pager. POSITION_NONE makes every
 * notification rebuild all the pages.
 */
package cz.dalrodor.congresshome.lib.app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.dalrodor.congresshome.lib.db.model.IForViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/** Pages of fragments titled by their items; the whole content is replaced at once. */
public class TabViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<IForViewPagerAdapter> items = new ArrayList<>();

    public TabViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Both lists must have the same length and order, because getPageTitle looks up items by the
     * fragment's position; a shorter items list makes getPageTitle throw
     * IndexOutOfBoundsException.
     */
    public void setAll(List<Fragment> fragments, List<IForViewPagerAdapter> items) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Each notification treats every page as removed, so the new fragments replace the old
        // ones even at unchanged positions.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.get(position).getPageTitle();
    }
}
