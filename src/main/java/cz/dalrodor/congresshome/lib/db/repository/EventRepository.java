/*
 * Room DAO for Event rows, looked up by code. load and getByCode run the same query: load returns
 * a Maybe that completes empty when no row matches, while getByCode runs on the calling thread and
 * returns null in that case.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.model.entity.Event;
import io.reactivex.Maybe;

/** Access to events. */
@Dao
public abstract class EventRepository {

    @Query("SELECT * FROM Event WHERE code = :code LIMIT 1")
    public abstract Maybe<Event> load(String code);

    @Query("SELECT * FROM Event WHERE code = :code LIMIT 1")
    public abstract Event getByCode(String code);

    /**
     * REPLACE removes any row with the same primary key before inserting the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(Event event);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<Event> events);

    /**
     * Matched by primary key; an event with no stored row changes nothing.
     */
    @Update
    public abstract void update(Event event);

    @Query("DELETE FROM Event")
    public abstract void deleteAll();
}
