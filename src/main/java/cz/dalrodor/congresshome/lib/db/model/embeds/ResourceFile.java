package cz.dalrodor.congresshome.lib.db.model.embeds;

import java.io.Serializable;

/** A file on the server, uri relative to the API base. */
public class ResourceFile implements Serializable {

    public String uri;

    public ResourceFile() {
    }
}
