/*
 * Pairs a page fragment with the item that page shows. Equality and hashCode depend only on the
 * item, so two holders for the same item are equal even when their fragments differ.
 */
package cz.dalrodor.congresshome.lib.app.adapter.support;

import androidx.fragment.app.Fragment;

import cz.dalrodor.congresshome.lib.db.model.IForViewPagerAdapter;

/** A page fragment with the item it shows; equal when the items are equal. */
public class FragmentHolder {

    private final Fragment fragment;
    private final IForViewPagerAdapter item;

    public FragmentHolder(Fragment fragment, IForViewPagerAdapter item) {
        this.fragment = fragment;
        this.item = item;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public IForViewPagerAdapter getItem() {
        return item;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FragmentHolder)) return false;
        FragmentHolder that = (FragmentHolder) o;
        // Example: holders (fragment A, item X) and (fragment B, item X) are equal, and two
        // holders whose items are both null are equal too.
        return item != null ? item.equals(that.item) : that.item == null;
    }

    @Override
    public int hashCode() {
        return item != null ? item.hashCode() : 0;
    }
}
