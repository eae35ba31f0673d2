package cz.dalrodor.congresshome.lib.db.model;

/** An entity shown as a view pager page. */
public interface IForViewPagerAdapter {

    String getPageTitle();
}
