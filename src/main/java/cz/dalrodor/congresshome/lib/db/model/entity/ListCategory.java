package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;

/** A category of list items under a menu item. */
@Entity
public class ListCategory extends BaseEntity {

    @ColumnInfo(index = true)
    public Long menuItemId;
    public String caption;
    public int position;

    public ListCategory() {
    }
}
