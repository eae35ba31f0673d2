/*
 * Room DAO for programme days. Every read returns days of one programme ordered by date, then id.
 * The filtered reads walk down from day to hall to item, and from item to its person links; a day
 * is kept when any item in any of its halls matches. searchInProgramme and loadLive are concrete
 * methods that choose or compute the arguments for the protected queries.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.Calendar;
import java.util.List;

import cz.dalrodor.congresshome.lib.db.bean.SearchProgrammeData;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeDay;
import io.reactivex.Single;

/** Access to programme days. */
@Dao
public abstract class ProgrammeDayRepository {

    @Query("SELECT * FROM ProgrammeDay WHERE programmeId = :programmeId ORDER BY day, id")
    public abstract Single<List<ProgrammeDay>> loadForOwner(Long programmeId);

    /**
     * A null search, or one still in its initial state, lists every day; otherwise only days
     * holding an item whose title contains data.getText().
     */
    public Single<List<ProgrammeDay>> searchInProgramme(Long programmeId, SearchProgrammeData data) {
        return data == null || data.isInInitialState() ? loadForOwner(programmeId) : searchInProgrammeByText(programmeId, data.getText());
    }

    /**
     * The text is wrapped as '%text%'; SQLite's LIKE ignores case only for ASCII letters, and any
     * % or _ in the text acts as a wildcard.
     */
    @Query("SELECT * FROM ProgrammeDay WHERE programmeId = :programmeId AND id IN (SELECT h.dayId FROM ProgrammeHall h"
            + " JOIN ProgrammeItem i ON i.hallId = h.id WHERE i.title LIKE '%' || :text || '%') ORDER BY day, id")
    protected abstract Single<List<ProgrammeDay>> searchInProgrammeByText(Long programmeId, String text);

    /**
     * Days on which the person speaks in at least one item; IN lists each day once even when
     * several of its items match. personId comes before programmeId here.
     */
    @Query("SELECT * FROM ProgrammeDay WHERE programmeId = :programmeId AND id IN (SELECT h.dayId FROM ProgrammeHall h"
            + " JOIN ProgrammeItem i ON i.hallId = h.id JOIN ProgrammeItemPerson ip ON ip.itemId = i.id"
            + " WHERE ip.personId = :personId) ORDER BY day, id")
    public abstract Single<List<ProgrammeDay>> loadForPerson(Long personId, Long programmeId);

    /**
     * An empty note counts as no note, the same rule ProgrammeItemRepository uses.
     */
    @Query("SELECT * FROM ProgrammeDay WHERE programmeId = :programmeId AND id IN (SELECT h.dayId FROM ProgrammeHall h"
            + " JOIN ProgrammeItem i ON i.hallId = h.id WHERE i.note IS NOT NULL AND i.note != '') ORDER BY day, id")
    public abstract Single<List<ProgrammeDay>> loadForNotes(Long programmeId);

    /**
     * favorite matches 1, the value Room binds for true.
     */
    @Query("SELECT * FROM ProgrammeDay WHERE programmeId = :programmeId AND id IN (SELECT h.dayId FROM ProgrammeHall h"
            + " JOIN ProgrammeItem i ON i.hallId = h.id WHERE i.favorite = 1) ORDER BY day, id")
    public abstract Single<List<ProgrammeDay>> loadForFavorites(Long programmeId);

    /**
     * Finds the programme's day falling on today in the default time zone, as the range [local
     * midnight, next midnight) in epoch milliseconds. Example: at 14:30, from is that day's
     * 00:00:00.000 and to is the next day's 00:00:00.000.
     */
    public Single<ProgrammeDay> loadLive(Long programmeId) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long from = calendar.getTimeInMillis();
        // add carries into the month and year, so on the last day of a month, to is the first of
        // the next month.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return loadForDay(programmeId, from, calendar.getTimeInMillis());
    }

    /**
     * Only the first match is returned; Room's Single signals an error rather than emitting when
     * no day falls in the range.
     */
    @Query("SELECT * FROM ProgrammeDay WHERE programmeId = :programmeId AND day >= :from AND day < :to ORDER BY day, id LIMIT 1")
    protected abstract Single<ProgrammeDay> loadForDay(Long programmeId, long from, long to);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<ProgrammeDay> days);

    @Query("DELETE FROM ProgrammeDay")
    public abstract void deleteAll();
}
