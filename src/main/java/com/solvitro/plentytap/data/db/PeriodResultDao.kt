/*
 * Stores and reads period_results rows for one tracker at a time. The bulk write uses REPLACE on
 * conflict, so a row that clashes on a primary or unique key is deleted and the new one is
 * inserted. Reads are ordered by periodStart, and the queries that return a Flow emit again
 * whenever the table changes.
 */
package com.solvitro.plentytap.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solvitro.plentytap.data.model.PeriodResult
import kotlinx.coroutines.flow.Flow

@Dao
interface PeriodResultDao {

    /** Bulk upsert. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(results: List<PeriodResult>)

    /** Last N periods, most recent first. */
    @Query(
        """
        SELECT * FROM period_results WHERE trackerId = :trackerId
        ORDER BY periodStart DESC LIMIT :limit
        """,
    )
    fun observeRecent(trackerId: Long, limit: Int): Flow<List<PeriodResult>>

    @Query("SELECT * FROM period_results WHERE trackerId = :trackerId ORDER BY periodStart ASC")
    suspend fun allForTracker(trackerId: Long): List<PeriodResult>

    @Query("SELECT * FROM period_results WHERE trackerId = :trackerId ORDER BY periodStart ASC")
    fun observeAllForTracker(trackerId: Long): Flow<List<PeriodResult>>

    /** Most recent closed period, or null. */
    @Query(
        "SELECT * FROM period_results WHERE trackerId = :trackerId ORDER BY periodStart DESC LIMIT 1",
    )
    /**
     * Returns the row with the latest periodStart, or null when the tracker has none.
     */
    suspend fun lastClosed(trackerId: Long): PeriodResult?
}
