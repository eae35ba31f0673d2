package cz.dalrodor.congresshome.lib.db.model.embeds;

import java.io.Serializable;

/** Counters of an event's stored content. */
public class EventCounters implements Serializable {

    public int loaderTotalCount;

    public EventCounters() {
    }
}
