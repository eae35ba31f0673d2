/*
 * A Room row for one ordered intro page of an event, with a caption and a uri.
 */
package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;

/** An intro page of an event. */
@Entity
public class Intro extends BaseEntity {

    /**
     * Indexed so that queries by event avoid a full table scan.
     */
    @ColumnInfo(index = true)
    public Long eventId;
    public int position;
    public String caption;
    public String uri;

    public Intro() {
    }
}
