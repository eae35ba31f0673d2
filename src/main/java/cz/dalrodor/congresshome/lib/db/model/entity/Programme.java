/*
 * Room entity for a schedule under a menu item that also serves as a pager page, titled by its own
 * caption.
 */
package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;
import cz.dalrodor.congresshome.lib.db.model.IForViewPagerAdapter;

/** A programme (schedule) under a menu item. */
@Entity
public class Programme extends BaseEntity implements IForViewPagerAdapter {

    /**
     * Indexed for ProgrammeRepository.loadForMenuItem, which orders by position, then id.
     */
    @ColumnInfo(index = true)
    public Long menuItemId;
    public String caption;
    public int position;

    public Programme() {
    }

    /**
     * The raw caption is used, so a null caption gives a null title.
     */
    @Override
    public String getPageTitle() {
        return caption;
    }
}
