/*
 * Room entity for a person, with the photo's file fields embedded as photo_-prefixed columns.
 */
package cz.dalrodor.congresshome.lib.db.model.entity;

import androidx.room.Embedded;
import androidx.room.Entity;

import cz.dalrodor.congresshome.lib.db.model.BaseEntity;
import cz.dalrodor.congresshome.lib.db.model.embeds.ResourceFile;

/** A speaker or author. */
@Entity
public class Person extends BaseEntity {

    public String firstName;
    public String lastName;
    public String descriptionShort;
    public String descriptionLong;
    @Embedded(prefix = "photo_")
    public ResourceFile photo;

    public Person() {
    }

    /**
     * Joins the two names with one space; a null part prints as the text null, so firstName null
     * and lastName "X" give "null X".
     */
    public String getName() {
        return firstName + " " + lastName;
    }
}
