/*
 * Room link row saying a person speaks in a programme item; the pair (itemId, personId) is the
 * composite primary key, so one pair can exist only once.
 */
package cz.dalrodor.congresshome.lib.db.model.entity.link;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

/** Link: a person speaking in a programme item. */
@Entity(primaryKeys = {"itemId", "personId"})
public class ProgrammeItemPerson {

    @NonNull
    public Long itemId;
    // personId gets its own index because the joins that start from a person look it up; itemId
    // leads the primary key.
    @NonNull
    @ColumnInfo(index = true)
    public Long personId;

    public ProgrammeItemPerson() {
    }

    // Room skips this constructor and builds rows through the empty one; this one is for code
    // creating links.
    @Ignore
    public ProgrammeItemPerson(@NonNull Long itemId, @NonNull Long personId) {
        this.itemId = itemId;
        this.personId = personId;
    }
}
