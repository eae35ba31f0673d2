/*
 * Room DAO for programmes: read by id, per menu item, or by speaker, and written by REPLACE insert
 * or cleared all at once.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.model.entity.Programme;
import io.reactivex.Maybe;
import io.reactivex.Single;

/** Access to programmes. */
@Dao
public abstract class ProgrammeRepository {

    /**
     * The Maybe completes empty for an unknown id.
     */
    @Query("SELECT * FROM Programme WHERE id = :id")
    public abstract Maybe<Programme> load(Long id);

    /**
     * Ordered by position, then id, so equal positions keep a fixed order.
     */
    @Query("SELECT * FROM Programme WHERE menuItemId = :menuItemId ORDER BY position, id")
    public abstract Single<List<Programme>> loadForMenuItem(Long menuItemId);

    /**
     * Walks from day to hall to item to speaker link to find programmes where the person speaks;
     * IN lists each programme once even when several items match, and no match gives an empty
     * list.
     */
    @Query("SELECT * FROM Programme WHERE id IN (SELECT d.programmeId FROM ProgrammeDay d"
            + " JOIN ProgrammeHall h ON h.dayId = d.id JOIN ProgrammeItem i ON i.hallId = h.id"
            + " JOIN ProgrammeItemPerson ip ON ip.itemId = i.id WHERE ip.personId = :personId)"
            + " ORDER BY position, id")
    public abstract Single<List<Programme>> loadForPerson(Long personId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<Programme> programmes);

    @Query("DELETE FROM Programme")
    public abstract void deleteAll();
}
