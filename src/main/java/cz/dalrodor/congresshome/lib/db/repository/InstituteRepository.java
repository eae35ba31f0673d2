/*
 * Room DAO for institutes and their PersonInstitute links. Both tables are filled by REPLACE
 * inserts and emptied by their own deleteAll methods.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.model.entity.Institute;
import cz.dalrodor.congresshome.lib.db.model.entity.link.PersonInstitute;
import io.reactivex.Single;

/** Access to institutes and their links to persons. */
@Dao
public abstract class InstituteRepository {

    /**
     * Reads through the link table, so an institute appears only after both it and its
     * PersonInstitute row are stored; a person without links gives an empty list, and id orders
     * institutes with equal titles.
     */
    @Query("SELECT * FROM Institute WHERE id IN (SELECT instituteId FROM PersonInstitute WHERE personId = :personId)"
            + " ORDER BY title, id")
    public abstract Single<List<Institute>> getByPerson(Long personId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<Institute> institutes);

    @Query("DELETE FROM Institute")
    public abstract void deleteAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertPersonInstitutes(List<PersonInstitute> links);

    @Query("DELETE FROM PersonInstitute")
    public abstract void deleteAllPersonInstitutes();
}
