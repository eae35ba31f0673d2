/*
 * Shows one page for each fragment holder and takes each page's title from the holder's item.
 * setContentSafely copies the given holders into the adapter's own list and notifies the pager.
 * Because getItemPosition always returns POSITION_NONE, each notification drops every page and
 * rebuilds it from getItem, so a new order or set of holders shows at once.
 */
package cz.dalrodor.congresshome.lib.app.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import cz.dalrodor.congresshome.lib.app.adapter.support.FragmentHolder;

import java.util.ArrayList;
import java.util.List;

/** Pages of fragment holders titled by their items; the content is replaced by a copy of the given list. */
public class SortableTabViewPagerAdapter extends FragmentStatePagerAdapter {

    private final List<FragmentHolder> fragmentHolderList = new ArrayList<>();

    public SortableTabViewPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Copies the elements, so later changes to the caller's list do not reach the adapter. Do not
     * pass the list from getFragmentHolderList, because clear() would empty it before addAll reads
     * it and the adapter would end up empty.
     */
    public void setContentSafely(List<FragmentHolder> holders) {
        fragmentHolderList.clear();
        fragmentHolderList.addAll(holders);
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list; changing it directly skips notifyDataSetChanged.
     */
    public List<FragmentHolder> getFragmentHolderList() {
        return fragmentHolderList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentHolderList.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return fragmentHolderList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page counts as removed on each notifyDataSetChanged, so all of them are recreated
        // from the current list rather than matched to their old positions.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentHolderList.get(position).getItem().getPageTitle();
    }
}
