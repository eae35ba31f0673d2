/*
 * Room DAO for persons' downloadable files, read per person and written by REPLACE insert or
 * cleared all at once.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.model.entity.resource.PersonResource;
import io.reactivex.Single;

/** Access to persons' resource files. */
@Dao
public abstract class PersonResourceRepository {

    /**
     * Ordered by caption, then id; a person with no files gives an empty list.
     */
    @Query("SELECT * FROM PersonResource WHERE personId = :personId ORDER BY caption, id")
    public abstract Single<List<PersonResource>> loadForPerson(Long personId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<PersonResource> resources);

    @Query("DELETE FROM PersonResource")
    public abstract void deleteAll();
}
