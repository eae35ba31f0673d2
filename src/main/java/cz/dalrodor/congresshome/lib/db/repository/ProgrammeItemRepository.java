/*
 * Room DAO for programme items, the leaves of the programme, day and hall tree. Hall-level lists
 * are ordered by start time, then id. countSearch counts across a whole programme by joining up
 * through halls and days. The user's own data is written in place by updateFavorite and
 * updateNote, and read back by getUpcomingFavorites and getUserData.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.bean.SearchProgrammeData;
import cz.dalrodor.congresshome.lib.db.model.entity.ProgrammeItem;
import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/** Access to programme items, including the user's favourites and notes. */
@Dao
public abstract class ProgrammeItemRepository {

    @Query("SELECT * FROM ProgrammeItem WHERE hallId = :hallId ORDER BY timeFrom, id")
    public abstract Single<List<ProgrammeItem>> loadForHall(Long hallId);

    /**
     * A null search, or one in its initial state, lists every item of the hall; otherwise only
     * items whose title contains data.getText().
     */
    public Single<List<ProgrammeItem>> searchInHall(Long hallId, SearchProgrammeData data) {
        return data == null || data.isInInitialState() ? loadForHall(hallId) : searchInHallByText(hallId, data.getText());
    }

    /**
     * LIKE with '%text%' ignores case only for ASCII letters; any % or _ in the text acts as a
     * wildcard.
     */
    @Query("SELECT * FROM ProgrammeItem WHERE hallId = :hallId AND title LIKE '%' || :text || '%' ORDER BY timeFrom, id")
    protected abstract Single<List<ProgrammeItem>> searchInHallByText(Long hallId, String text);

    @Query("SELECT * FROM ProgrammeItem WHERE hallId = :hallId AND favorite = 1 ORDER BY timeFrom, id")
    public abstract Single<List<ProgrammeItem>> loadForHallFavorites(Long hallId);

    /**
     * Null and empty notes are both left out, so saving an empty note drops the item from every
     * notes list.
     */
    @Query("SELECT * FROM ProgrammeItem WHERE hallId = :hallId AND note IS NOT NULL AND note != '' ORDER BY timeFrom, id")
    public abstract Single<List<ProgrammeItem>> loadForHallNotes(Long hallId);

    /**
     * Items of this hall in which the person speaks, found through the link table.
     */
    @Query("SELECT * FROM ProgrammeItem WHERE hallId = :hallId AND id IN (SELECT itemId FROM ProgrammeItemPerson"
            + " WHERE personId = :personId) ORDER BY timeFrom, id")
    public abstract Single<List<ProgrammeItem>> loadForHallPerson(Long hallId, Long personId);

    /**
     * Counts whole programmes with the same null or initial-state rule as the search methods.
     * Example: for a programme with 2 days, 3 halls each and 4 items per hall, the initial state
     * gives 24.
     */
    public Single<Integer> countSearch(Long programmeId, SearchProgrammeData data) {
        return data == null || data.isInInitialState() ? countInProgramme(programmeId) : countInProgrammeByText(programmeId, data.getText());
    }

    /**
     * Inner joins leave out any item whose hall or day row is missing.
     */
    @Query("SELECT COUNT(*) FROM ProgrammeItem i JOIN ProgrammeHall h ON i.hallId = h.id"
            + " JOIN ProgrammeDay d ON h.dayId = d.id WHERE d.programmeId = :programmeId")
    protected abstract Single<Integer> countInProgramme(Long programmeId);

    @Query("SELECT COUNT(*) FROM ProgrammeItem i JOIN ProgrammeHall h ON i.hallId = h.id"
            + " JOIN ProgrammeDay d ON h.dayId = d.id WHERE d.programmeId = :programmeId AND i.title LIKE '%' || :text || '%'")
    protected abstract Single<Integer> countInProgrammeByText(Long programmeId, String text);

    @Query("SELECT * FROM ProgrammeItem WHERE id = :id")
    public abstract Maybe<ProgrammeItem> load(Long id);

    /**
     * The Completable also completes when no row has this id; Room binds true as 1, which the
     * favorite = 1 filters expect.
     */
    @Query("UPDATE ProgrammeItem SET favorite = :favorite WHERE id = :id")
    public abstract Completable updateFavorite(Long id, boolean favorite);

    /**
     * Overwrites the whole note; null clears it.
     */
    @Query("UPDATE ProgrammeItem SET note = :note WHERE id = :id")
    public abstract Completable updateNote(Long id, String note);

    /**
     * Runs on the calling thread. now is epoch milliseconds, and the strict > leaves out an item
     * starting exactly at now.
     */
    @Query("SELECT * FROM ProgrammeItem WHERE favorite = 1 AND timeFrom > :now ORDER BY timeFrom, id")
    public abstract List<ProgrammeItem> getUpcomingFavorites(long now);

    /**
     * Every item in all programmes that has a favorite flag or a non-empty note, in no set order.
     */
    @Query("SELECT * FROM ProgrammeItem WHERE favorite = 1 OR (note IS NOT NULL AND note != '')")
    public abstract List<ProgrammeItem> getUserData();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<ProgrammeItem> items);

    @Query("DELETE FROM ProgrammeItem")
    public abstract void deleteAll();
}
