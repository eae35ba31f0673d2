/*
 * Room DAO for the halls of programme days. Every list is ordered by position, then id. Filters
 * keep a hall when any of its items matches the title text, a speaker, a note or the favorite
 * flag. searchInDay and loadLive are concrete methods that choose or compute the arguments for the
 * protected queries.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.Calendar;
import java.util.List;

import cz.dalrodor.congresshome.lib.db.bean.SearchProgrammeData;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeHall;
import io.reactivex.Single;

/** Access to programme halls. */
@Dao
public abstract class ProgrammeHallRepository {

    @Query("SELECT * FROM ProgrammeHall WHERE dayId = :dayId ORDER BY position, id")
    public abstract Single<List<ProgrammeHall>> loadForOwner(Long dayId);

    /**
     * A null search, or one in its initial state, lists every hall of the day; otherwise only
     * halls with an item whose title contains data.getText().
     */
    public Single<List<ProgrammeHall>> searchInDay(Long dayId, SearchProgrammeData data) {
        return data == null || data.isInInitialState() ? loadForOwner(dayId) : searchInDayByText(dayId, data.getText());
    }

    /**
     * The subquery collects the hall ids of all matching items across the database; checking them
     * against dayId keeps only this day's halls.
     */
    @Query("SELECT * FROM ProgrammeHall WHERE dayId = :dayId AND id IN (SELECT hallId FROM ProgrammeItem"
            + " WHERE title LIKE '%' || :text || '%') ORDER BY position, id")
    protected abstract Single<List<ProgrammeHall>> searchInDayByText(Long dayId, String text);

    /**
     * The person filter joins items to their speaker links; personId comes before dayId.
     */
    @Query("SELECT * FROM ProgrammeHall WHERE dayId = :dayId AND id IN (SELECT i.hallId FROM ProgrammeItem i"
            + " JOIN ProgrammeItemPerson ip ON ip.itemId = i.id WHERE ip.personId = :personId) ORDER BY position, id")
    public abstract Single<List<ProgrammeHall>> loadForPerson(Long personId, Long dayId);

    /**
     * An empty note counts as no note.
     */
    @Query("SELECT * FROM ProgrammeHall WHERE dayId = :dayId AND id IN (SELECT hallId FROM ProgrammeItem"
            + " WHERE note IS NOT NULL AND note != '') ORDER BY position, id")
    public abstract Single<List<ProgrammeHall>> loadForNotes(Long dayId);

    @Query("SELECT * FROM ProgrammeHall WHERE dayId = :dayId AND id IN (SELECT hallId FROM ProgrammeItem"
            + " WHERE favorite = 1) ORDER BY position, id")
    public abstract Single<List<ProgrammeHall>> loadForFavorites(Long dayId);

    /**
     * Uses the same today range as ProgrammeDayRepository.loadLive, but returns the halls of every
     * programme day in that range, not just the first; with no such day, it emits an empty list.
     */
    public Single<List<ProgrammeHall>> loadLive(Long programmeId) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long from = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return loadForDay(programmeId, from, calendar.getTimeInMillis());
    }

    /**
     * from and to are epoch milliseconds; from is inclusive and to is exclusive.
     */
    @Query("SELECT * FROM ProgrammeHall WHERE dayId IN (SELECT id FROM ProgrammeDay WHERE programmeId = :programmeId"
            + " AND day >= :from AND day < :to) ORDER BY position, id")
    protected abstract Single<List<ProgrammeHall>> loadForDay(Long programmeId, long from, long to);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<ProgrammeHall> halls);

    @Query("DELETE FROM ProgrammeHall")
    public abstract void deleteAll();
}
