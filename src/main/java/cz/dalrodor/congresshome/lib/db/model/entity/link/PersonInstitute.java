/*
 * Room link row joining a person to an institute; the pair is the composite primary key, so
 * storing the same pair again under REPLACE overwrites it rather than adding a duplicate.
 */
package cz.dalrodor.congresshome.lib.db.model.entity.link;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;

/** Link: a person's institute. */
@Entity(primaryKeys = {"personId", "instituteId"})
public class PersonInstitute {

    @NonNull
    public Long personId;
    // Only instituteId gets its own index; personId leads the primary key, whose index serves
    // lookups by person.
    @NonNull
    @ColumnInfo(index = true)
    public Long instituteId;

    public PersonInstitute() {
    }

    // Room skips this constructor and builds rows through the empty one; this one is for code
    // creating links.
    @Ignore
    public PersonInstitute(@NonNull Long personId, @NonNull Long instituteId) {
        this.personId = personId;
        this.instituteId = instituteId;
    }
}
