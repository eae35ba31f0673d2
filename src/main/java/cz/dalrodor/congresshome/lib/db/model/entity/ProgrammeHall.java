/*
 * Room entity for a hall within one programme day that also serves as a pager page, titled by its
 * caption.
 */
package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;
import cz.dalrodor.congresshome.lib.db.model.IForViewPagerAdapter;

/** A hall of a programme day. */
@Entity
public class ProgrammeHall extends BaseEntity implements IForViewPagerAdapter {

    /**
     * Indexed for the per-day hall queries, which order by position, then id.
     */
    @ColumnInfo(index = true)
    public Long dayId;
    public String caption;
    public int position;

    public ProgrammeHall() {
    }

    /**
     * The raw caption is used, so a null caption gives a null title.
     */
    @Override
    public String getPageTitle() {
        return caption;
    }
}
