/*
 * Room DAO for menu items, read per event or by id, and written by REPLACE insert or cleared all
 * at once.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.model.entity.MenuItem;
import io.reactivex.Maybe;
import io.reactivex.Single;

/** Access to menu items. */
@Dao
public abstract class MenuItemRepository {

    /**
     * Ordered by position, then id, so equal positions keep a fixed order.
     */
    @Query("SELECT * FROM MenuItem WHERE eventId = :eventId ORDER BY position, id")
    public abstract Single<List<MenuItem>> loadForEvent(Long eventId);

    /**
     * The Maybe completes empty for an unknown id.
     */
    @Query("SELECT * FROM MenuItem WHERE id = :id")
    public abstract Maybe<MenuItem> load(Long id);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<MenuItem> items);

    @Query("DELETE FROM MenuItem")
    public abstract void deleteAll();
}
