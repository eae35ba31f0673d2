package cz.dalrodor.congresshome.lib.db.model.embeds;

import java.io.Serializable;

/** Map position of a list item. */
public class MapCoordinates implements Serializable {

    public String latitude;
    public String longitude;

    public MapCoordinates() {
    }
}
