/*
 * Defines the queries the app uses on the trackers table: insert-or-replace, reads of active
 * trackers (archivedAt is null) as both one-shot lists and Flows, archiving by stamping
 * archivedAt, ordering updates, and a unit rewrite. The Flow variants emit again whenever Room's
 * invalidation tracker sees the trackers table change. Archived rows stay in the table, so count,
 * nextSortOrder and retireRewardUnit still include them.
 */
package com.solvitro.plentytap.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solvitro.plentytap.data.model.Tracker
import kotlinx.coroutines.flow.Flow

@Dao
interface TrackerDao {
    /**
     * If the id already exists, REPLACE makes SQLite delete the old row and insert the new one.
     * With foreign keys on, that delete cascades to the tracker's entries and period_results. The
     * call returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(tracker: Tracker): Long

    /**
     * Ties on sortOrder are ordered by id, so the list order stays stable.
     */
    @Query("SELECT * FROM trackers WHERE archivedAt IS NULL ORDER BY sortOrder ASC, id ASC")
    fun observeActive(): Flow<List<Tracker>>

    @Query("SELECT * FROM trackers WHERE archivedAt IS NULL ORDER BY sortOrder ASC, id ASC")
    suspend fun getActive(): List<Tracker>

    /**
     * Emits null while no row has this id, including after a hard delete. Archived trackers are
     * still emitted.
     */
    @Query("SELECT * FROM trackers WHERE id = :id")
    fun observeById(id: Long): Flow<Tracker?>

    @Query("SELECT * FROM trackers WHERE id = :id")
    suspend fun getById(id: Long): Tracker?

    @Query("UPDATE trackers SET archivedAt = :atMillis WHERE id = :id")
    suspend fun archive(id: Long, atMillis: Long)

    /**
     * Counts archived trackers as well as active ones.
     */
    @Query("SELECT COUNT(*) FROM trackers")
    suspend fun count(): Int

    /** Replaces a level/quest unit with a random one while it is the only tracker. */
    @Query(
        "UPDATE trackers SET unit = CASE WHEN (unit LIKE 'level%' OR unit LIKE 'quest%') " +
            "AND (SELECT COUNT(*) FROM trackers) = 1 " +
            "THEN CASE CAST((RANDOM() % 10 + 10) % 10 AS INTEGER) " +
            "WHEN 0 THEN 'squat' WHEN 1 THEN 'pushup' WHEN 2 THEN 'run_km' WHEN 3 THEN 'read_min' " +
            "WHEN 4 THEN 'play_music' WHEN 5 THEN 'clean' WHEN 6 THEN 'kit_day' WHEN 7 THEN 'word' " +
            "WHEN 8 THEN 'code' ELSE 'draw' END ELSE unit END",
    )
    /**
     * The statement has no WHERE clause, so it touches every row and the returned count is the
     * number of trackers. Units change only when exactly one tracker exists. RANDOM() can be
     * negative, and SQLite's % keeps the sign, so adding 10 before the second % keeps the value in
     * 0–9. For example, a remainder of -7 gives (-7 + 10) % 10 = 3, which maps to read_min.
     */
    suspend fun retireRewardUnit(): Int

    @Query("UPDATE trackers SET sortOrder = :sortOrder WHERE id = :id")
    suspend fun updateSortOrder(id: Long, sortOrder: Int)

    /**
     * On an empty table, MAX returns null and COALESCE gives -1, so the result is 0. A max of 4
     * gives 5. Archived rows still count toward the max.
     */
    @Query("SELECT COALESCE(MAX(sortOrder), -1) + 1 FROM trackers")
    suspend fun nextSortOrder(): Int
}
