/*
 * Declares three operations on the iap_event table: insert a row, read the row with the highest
 * id, and delete a row by id.
 */
package com.drarania.purchase.event.compare;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface IapEventDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    void insert(IapEventEntity entity);

    @Query("SELECT * FROM iap_event ORDER BY id DESC LIMIT 1")
    IapEventEntity queryLatest();

    @Query("DELETE FROM iap_event WHERE id = :id")
    void deleteById(long id);
}
