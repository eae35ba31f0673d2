/*
 * Room entity for one menu row of an event; type picks the screen it opens, and position sets its
 * order in MenuItemRepository.loadForEvent.
 */
package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;
import cz.dalrodor.congresshome.lib.db.model.enums.MenuType;

/** A navigation menu item of an event. */
@Entity
public class MenuItem extends BaseEntity {

    /**
     * Indexed for the per-event menu query.
     */
    @ColumnInfo(index = true)
    public Long eventId;
    public String caption;
    public MenuType type;
    public int position;

    public MenuItem() {
    }
}
