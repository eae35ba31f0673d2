/*
 * Room entity for one entry of a list category, stored in the ListItem table; its map position and
 * image are embedded, so their fields become columns of this same table.
 */
package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;
import cz.dalrodor.congresshome.lib.db.model.embeds.MapCoordinates;
import cz.dalrodor.congresshome.lib.db.model.embeds.ResourceFile;

/** An item of a list category, optionally placed on the map. */
@Entity
public class ListItem extends BaseEntity {

    /**
     * Indexed because ListItemRepository.loadForParent filters on categoryId.
     */
    @ColumnInfo(index = true)
    public Long categoryId;
    public String caption;
    public String description;
    @Embedded
    public MapCoordinates mapCoordinates;
    /**
     * The image_ prefix gives the embedded file's columns their own names in this table.
     */
    @Embedded(prefix = "image_")
    public ResourceFile image;

    public ListItem() {
    }
}
