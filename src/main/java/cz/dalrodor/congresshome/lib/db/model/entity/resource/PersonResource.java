/*
 * Room entity for a downloadable file belonging to a person, read per person by
 * PersonResourceRepository.loadForPerson.
 */
package cz.dalrodor.congresshome.lib.db.model.entity.resource;

import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;
import cz.dalrodor.congresshome.lib.db.model.embeds.ResourceFile;

/** A downloadable file attached to a person. */
@Entity
public class PersonResource extends BaseEntity {

    /**
     * Indexed for the per-person query.
     */
    @ColumnInfo(index = true)
    public Long personId;
    public String caption;
    /**
     * Embedded without a prefix, so the file's fields keep their own column names in this table.
     */
    @Embedded
    public ResourceFile file;

    public PersonResource() {
    }
}
