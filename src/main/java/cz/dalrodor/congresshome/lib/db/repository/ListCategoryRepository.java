/*
 * Room DAO for list categories, read per menu item and written by REPLACE insert or cleared all at
 * once.
 */
package cz.dalrodor.congresshome.lib.db.repository;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import cz.dalrodor.congresshome.lib.db.model.entity.ListCategory;
import io.reactivex.Single;

/** Access to list categories. */
@Dao
public abstract class ListCategoryRepository {

    /**
     * Ordered by position, then id; an unknown menu item gives an empty list.
     */
    @Query("SELECT * FROM ListCategory WHERE menuItemId = :menuItemId ORDER BY position, id")
    public abstract Single<List<ListCategory>> loadForParent(Long menuItemId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(List<ListCategory> categories);

    @Query("DELETE FROM ListCategory")
    public abstract void deleteAll();
}
