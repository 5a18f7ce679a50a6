/*
 * Implements EntryDao against a RoomDatabase. Each method prepares its SQL on a connection, binds
 * arguments by 1-based position, steps the statement, maps the columns and closes the statement in
 * a finally block. One-shot reads go through performSuspending as read-only calls outside a
 * transaction, while insert runs as a write inside one. The observing methods return createFlow
 * flows keyed to the entries table, so each one emits a fresh result whenever that table changes.
 * Instant values are stored as epoch milliseconds and read back through the shared Converters
 * instance.
 */
package com.solvitro.plentytap.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.solvitro.plentytap.data.model.Entry
import kotlinx.coroutines.flow.Flow
import java.time.Instant
import kotlin.reflect.KClass

@Suppress("ANNOTATION", "CAST", "LocalVariableName", "RedundantSuppression", "UNCHECKED_CAST")
public class EntryDao_Impl(
  __db: RoomDatabase,
) : EntryDao {
  /**
   * The database that every query and the insert run on, set once in init from the constructor
   * parameter.
   */
  private val __db: RoomDatabase

  /**
   * Used both when binding occurredAt on insert and when reading it back from a row.
   */
  private val __converters: Converters = Converters()

  /**
   * Built once in init and reused for every insert, so its SQL and binding order are fixed.
   */
  private val __insertAdapterOfEntry: EntityInsertAdapter<Entry>
  init {
    this.__db = __db
    this.__insertAdapterOfEntry = object : EntityInsertAdapter<Entry>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `entries` (`id`,`trackerId`,`occurredAt`,`amount`,`note`) VALUES (nullif(?, 0),?,?,?,?)"

      // Positions follow the column list in createQuery: 1 id, 2 trackerId, 3 occurredAt, 4
      // amount, 5 note. Reordering either side shifts values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Entry) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.trackerId)
        // For example, an occurredAt of 1970-01-01T00:00:02Z is stored as 2000, and a null Instant
        // binds SQL NULL.
        val _tmp: Long? = __converters.instantToMillis(entity.occurredAt)
        if (_tmp == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmp)
        }
        statement.bindLong(4, entity.amount)
        val _tmpNote: String? = entity.note
        if (_tmpNote == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpNote)
        }
      }
    }
  }

  /**
   * Runs as a write in a transaction and returns the row id reported for the inserted row. A
   * constraint violation surfaces as an exception and the row is not kept.
   */
  public override suspend fun insert(entry: Entry): Long = performSuspending(__db, false, true) {
      _connection ->
    val _result: Long = __insertAdapterOfEntry.insertAndReturnId(_connection, entry)
    _result
  }

  /**
   * Emits the sum of amount for one tracker over the half-open window from fromMillis inclusive to
   * toMillis exclusive, and emits again after every change to entries. With amounts 5 at 1000 and
   * -2 at 2000, the window 1000 to 2000 gives 5 and the window 1000 to 2001 gives 3.
   */
  public override fun observeSumBetween(
    trackerId: Long,
    fromMillis: Long,
    toMillis: Long,
  ): Flow<Long> {
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(amount), 0) FROM entries
        |        WHERE trackerId = ?
        |          AND occurredAt >= ?
        |          AND occurredAt < ?
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Tracks the current bind position, and each bindLong below uses it before it is advanced.
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, trackerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, fromMillis)
        _argIndex = 3
        _stmt.bindLong(_argIndex, toMillis)
        val _result: Long
        // An aggregate query returns one row even when nothing matches, and COALESCE turns the
        // empty SUM into 0. The else branch also yields 0 if no row comes back.
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding or reading throws.
        _stmt.close()
      }
    }
  }

  /**
   * The same half-open window sum as observeSumBetween, computed once as a read-only call outside
   * a transaction.
   */
  public override suspend fun sumBetween(
    trackerId: Long,
    fromMillis: Long,
    toMillis: Long,
  ): Long {
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(amount), 0) FROM entries
        |        WHERE trackerId = ?
        |          AND occurredAt >= ?
        |          AND occurredAt < ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, trackerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, fromMillis)
        _argIndex = 3
        _stmt.bindLong(_argIndex, toMillis)
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the latest entry in the window that has a positive amount and that no undo row points
   * at: entry 42 is skipped once any entry of the same tracker has the note 'undo:42'. Among equal
   * occurredAt values the higher id comes first, and null means no such entry exists.
   */
  public override suspend fun lastPositiveBetween(
    trackerId: Long,
    fromMillis: Long,
    toMillis: Long,
  ): Entry? {
    val _sql: String = """
        |
        |        SELECT * FROM entries e
        |        WHERE e.trackerId = ? AND e.amount > 0
        |          AND e.occurredAt >= ?
        |          AND e.occurredAt < ?
        |          AND NOT EXISTS (
        |            SELECT 1 FROM entries u
        |            WHERE u.trackerId = e.trackerId AND u.note = 'undo:' || e.id
        |          )
        |        ORDER BY e.occurredAt DESC, e.id DESC LIMIT 1
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, trackerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, fromMillis)
        _argIndex = 3
        _stmt.bindLong(_argIndex, toMillis)
        // Indexes are looked up by name because the query selects every column, and a missing
        // column throws here before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTrackerId: Int = getColumnIndexOrThrow(_stmt, "trackerId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: Entry?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTrackerId: Long
          _tmpTrackerId = _stmt.getLong(_columnIndexOfTrackerId)
          val _tmpOccurredAt: Instant?
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfOccurredAt)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfOccurredAt)
          }
          _tmpOccurredAt = __converters.millisToInstant(_tmp)
          // A NULL occurredAt in the row throws IllegalStateException instead of producing an
          // Entry with no time.
          if (_tmpOccurredAt == null) {
            error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          }
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          // Arguments are positional, in the order id, trackerId, occurredAt, amount, note.
          _result = Entry(_tmpId,_tmpTrackerId,_tmpOccurredAt,_tmpAmount,_tmpNote)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * MIN over no rows still returns one row holding NULL, so a tracker with no entries yields null
   * through the isNull check, not 0.
   */
  public override suspend fun firstEntryMillis(trackerId: Long): Long? {
    val _sql: String = "SELECT MIN(occurredAt) FROM entries WHERE trackerId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, trackerId)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits up to limit entries whose note starts with 'redeem:', newest first with ties broken by
   * the higher id, and an empty list when there are none. SQLite's LIKE ignores ASCII case by
   * default, so a note starting with 'REDEEM:' also counts.
   */
  public override fun observeRedemptions(trackerId: Long, limit: Int): Flow<List<Entry>> {
    val _sql: String = """
        |
        |        SELECT * FROM entries
        |        WHERE trackerId = ? AND note LIKE 'redeem:%'
        |        ORDER BY occurredAt DESC, id DESC LIMIT ?
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, trackerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTrackerId: Int = getColumnIndexOrThrow(_stmt, "trackerId")
        val _columnIndexOfOccurredAt: Int = getColumnIndexOrThrow(_stmt, "occurredAt")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfNote: Int = getColumnIndexOrThrow(_stmt, "note")
        val _result: MutableList<Entry> = mutableListOf()
        // Steps through every returned row and maps each one the same way as lastPositiveBetween.
        while (_stmt.step()) {
          val _item: Entry
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpTrackerId: Long
          _tmpTrackerId = _stmt.getLong(_columnIndexOfTrackerId)
          val _tmpOccurredAt: Instant?
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfOccurredAt)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfOccurredAt)
          }
          _tmpOccurredAt = __converters.millisToInstant(_tmp)
          if (_tmpOccurredAt == null) {
            error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          }
          val _tmpAmount: Long
          _tmpAmount = _stmt.getLong(_columnIndexOfAmount)
          val _tmpNote: String?
          if (_stmt.isNull(_columnIndexOfNote)) {
            _tmpNote = null
          } else {
            _tmpNote = _stmt.getText(_columnIndexOfNote)
          }
          _item = Entry(_tmpId,_tmpTrackerId,_tmpOccurredAt,_tmpAmount,_tmpNote)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every redeem-tagged entry for the tracker with no time bound, and emits again after
   * each change to entries.
   */
  public override fun observeRedemptionCount(trackerId: Long): Flow<Int> {
    val _sql: String =
        "SELECT COUNT(*) FROM entries WHERE trackerId = ? AND note LIKE 'redeem:%'"
    return createFlow(__db, false, arrayOf("entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, trackerId)
        val _result: Int
        if (_stmt.step()) {
          // COUNT comes back as a Long and is narrowed to Int for the flow.
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts redeem-tagged entries whose occurredAt falls in the half-open window, and emits again
   * after each change to entries. The count is 0 when none fall inside.
   */
  public override fun observeRedeemCountBetween(
    trackerId: Long,
    fromMillis: Long,
    toMillis: Long,
  ): Flow<Int> {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM entries
        |        WHERE trackerId = ? AND note LIKE 'redeem:%'
        |          AND occurredAt >= ?
        |          AND occurredAt < ?
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("entries")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, trackerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, fromMillis)
        _argIndex = 3
        _stmt.bindLong(_argIndex, toMillis)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The one-shot form of observeRedeemCountBetween, run as a read-only call outside a transaction.
   */
  public override suspend fun redeemCountBetween(
    trackerId: Long,
    fromMillis: Long,
    toMillis: Long,
  ): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM entries
        |        WHERE trackerId = ? AND note LIKE 'redeem:%'
        |          AND occurredAt >= ?
        |          AND occurredAt < ?
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, trackerId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, fromMillis)
        _argIndex = 3
        _stmt.bindLong(_argIndex, toMillis)
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, since the only converter used here is the Converters instance the
     * class creates itself.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
