/*
 * Room DAO for an event's intro pages: a count, an ordered list, and REPLACE insert and clear-all
 * writes.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.model.entity.Intro;
import io.reactivex.Single;

/** Access to intro pages. */
@Dao
public abstract class IntroRepository {

    /**
     * COUNT always returns one row, so the Single emits 0 when the event has no intro pages.
     */
    @Query("SELECT COUNT(*) FROM Intro WHERE eventId = :eventId")
    public abstract Single<Long> countForEvent(Long eventId);

    /**
     * id breaks ties between equal positions, so the order stays stable.
     */
    @Query("SELECT * FROM Intro WHERE eventId = :eventId ORDER BY position, id")
    public abstract Single<List<Intro>> loadForEvent(Long eventId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<Intro> intros);

    @Query("DELETE FROM Intro")
    public abstract void deleteAll();
}
