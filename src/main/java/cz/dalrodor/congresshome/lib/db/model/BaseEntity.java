/*
 * Gives every entity a Long primary key and equality by concrete class and id.
 */
package cz.dalrodor.congresshome.lib.db.model;

import androidx.annotation.NonNull;
import androidx.room.PrimaryKey;

import java.io.Serializable;

/** Base of all entities: the server-assigned id, equality by class and id. */
public abstract class BaseEntity implements Serializable {

    @PrimaryKey
    @NonNull
    public Long id;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes keeps an Event and an Intro with the same id unequal.
        if (o == null || getClass() != o.getClass()) return false;
        BaseEntity that = (BaseEntity) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // The class hash is mixed in so that hashCode agrees with equals.
        return 31 * getClass().hashCode() + (id != null ? id.hashCode() : 0);
    }
}
