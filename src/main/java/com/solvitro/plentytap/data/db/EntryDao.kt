package com.solvitro.plentytap.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.solvitro.plentytap.data.model.Entry
import kotlinx.coroutines.flow.Flow

@Dao
interface EntryDao {

    /** Live sum for a tracker within [fromMillis, toMillis). */
    @Query(
        """
        SELECT COALESCE(SUM(amount), 0) FROM entries
        WHERE trackerId = :trackerId
          AND occurredAt >= :fromMillis
          AND occurredAt < :toMillis
        """,
    )
    /**
     * The window is half-open, so an entry at exactly toMillis belongs to the next window.
     * COALESCE makes an empty window yield 0 rather than NULL. The flow emits again after writes
     * to entries.
     */
    fun observeSumBetween(trackerId: Long, fromMillis: Long, toMillis: Long): Flow<Long>

    /** Same window sum, but one-shot. */
    @Query(
        """
        SELECT COALESCE(SUM(amount), 0) FROM entries
        WHERE trackerId = :trackerId
          AND occurredAt >= :fromMillis
          AND occurredAt < :toMillis
        """,
    )
    suspend fun sumBetween(trackerId: Long, fromMillis: Long, toMillis: Long): Long

    /**
     * ABORT means an id that already exists fails with a constraint error instead of replacing the
     * row. Returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(entry: Entry): Long

    /**
     * Most recent positive (credit) entry in a window that hasn't been undone.
     */
    @Query(
        """
        SELECT * FROM entries e
        WHERE e.trackerId = :trackerId AND e.amount > 0
          AND e.occurredAt >= :fromMillis
          AND e.occurredAt < :toMillis
          AND NOT EXISTS (
            SELECT 1 FROM entries u
            WHERE u.trackerId = e.trackerId AND u.note = 'undo:' || e.id
          )
        ORDER BY e.occurredAt DESC, e.id DESC LIMIT 1
        """,
    )
    /**
     * An undo is a separate entry whose note is 'undo:' followed by this entry's id, and any
     * credit that has one is skipped. The undo row is matched whatever its occurredAt, so it may
     * fall outside the window. Ties on occurredAt go to the higher id.
     */
    suspend fun lastPositiveBetween(trackerId: Long, fromMillis: Long, toMillis: Long): Entry?

    /** Earliest entry ever for a tracker (epoch millis), or null. */
    @Query("SELECT MIN(occurredAt) FROM entries WHERE trackerId = :trackerId")
    suspend fun firstEntryMillis(trackerId: Long): Long?

    // --- Redemptions (notes tagged "redeem:") ----------------

    /** Most recent redemptions, newest first, up to [limit]. */
    @Query(
        """
        SELECT * FROM entries
        WHERE trackerId = :trackerId AND note LIKE 'redeem:%'
        ORDER BY occurredAt DESC, id DESC LIMIT :limit
        """,
    )
    /**
     * Redemptions are matched by note prefix. SQLite LIKE ignores ASCII case, so 'REDEEM:' notes
     * count too. A null note never matches.
     */
    fun observeRedemptions(trackerId: Long, limit: Int): Flow<List<Entry>>

    /** Live total of redemptions within [fromMillis, toMillis). */
    @Query(
        """
        SELECT COUNT(*) FROM entries
        WHERE trackerId = :trackerId AND note LIKE 'redeem:%'
          AND occurredAt >= :fromMillis
          AND occurredAt < :toMillis
        """,
    )
    /**
     * Uses the same half-open window and prefix rule as the sum queries.
     */
    fun observeRedeemCountBetween(trackerId: Long, fromMillis: Long, toMillis: Long): Flow<Int>

    /** One-shot count of redemptions within [fromMillis, toMillis). */
    @Query(
        """
        SELECT COUNT(*) FROM entries
        WHERE trackerId = :trackerId AND note LIKE 'redeem:%'
          AND occurredAt >= :fromMillis
          AND occurredAt < :toMillis
        """,
    )
    suspend fun redeemCountBetween(trackerId: Long, fromMillis: Long, toMillis: Long): Int

    /** Live total of all redemptions for a tracker. */
    @Query("SELECT COUNT(*) FROM entries WHERE trackerId = :trackerId AND note LIKE 'redeem:%'")
    fun observeRedemptionCount(trackerId: Long): Flow<Int>
}
