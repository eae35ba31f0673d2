/*
 * Room DAO for persons and their ProgrammeItemPerson links; loadForItem reads through the link
 * table, so speakers appear only after both the persons and the links are stored.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.model.entity.Person;
import cz.dalrodor.congresshome.lib.db.model.entity.link.ProgrammeItemPerson;
import io.reactivex.Single;

/** Access to persons and their links to programme items. */
@Dao
public abstract class PersonRepository {

    /**
     * Ordered by last name, then first name, then id; an item without speakers gives an empty
     * list, and IN lists each person once.
     */
    @Query("SELECT * FROM Person WHERE id IN (SELECT personId FROM ProgrammeItemPerson WHERE itemId = :itemId)"
            + " ORDER BY lastName, firstName, id")
    public abstract Single<List<Person>> loadForItem(Long itemId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<Person> persons);

    @Query("DELETE FROM Person")
    public abstract void deleteAll();

    /**
     * REPLACE on the composite key means a repeated (item, person) pair overwrites instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertItemPersons(List<ProgrammeItemPerson> links);

    @Query("DELETE FROM ProgrammeItemPerson")
    public abstract void deleteAllItemPersons();
}
