/*
 * Room DAO for list items, read per category and written by REPLACE insert or cleared all at once.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.model.entity.ListItem;
import io.reactivex.Single;

/** Access to list items. */
@Dao
public abstract class ListItemRepository {

    /**
     * Sorted by caption rather than by a position column; id orders items with equal captions.
     */
    @Query("SELECT * FROM ListItem WHERE categoryId = :categoryId ORDER BY caption, id")
    public abstract Single<List<ListItem>> loadForParent(Long categoryId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<ListItem> items);

    @Query("DELETE FROM ListItem")
    public abstract void deleteAll();
}
