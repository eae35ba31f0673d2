/*
 * A Room row for an event with code, caption, colour, load-screen image, counters and last sync
 * time.
 */
package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.Embedded;
import androidx.room.Entity;

import java.util.Date;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;
import cz.dalrodor.congresshome.lib.db.model.embeds.EventCounters;
import cz.dalrodor.congresshome.lib.db.model.embeds.ResourceFile;

/** A congress event (the root one is created with the database). */
@Entity
public class Event extends BaseEntity {

    public String code;
    public String caption;
    public String color;
    /**
     * The prefix makes the embedded uri column image_uri.
     */
    @Embedded(prefix = "image_")
    public ResourceFile imageLoadScreen;
    /**
     * Initialised so that a new Event never holds null counters; its field becomes the unprefixed
     * loaderTotalCount column.
     */
    @Embedded
    public EventCounters counters = new EventCounters();
    /**
     * Stored as epoch millis through Converters; the root row starts with NULL here.
     */
    public Date dateSync;

    public Event() {
    }
}
