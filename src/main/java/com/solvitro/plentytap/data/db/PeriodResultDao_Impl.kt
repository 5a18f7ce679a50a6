/*
 * Stores and reads per-tracker period results in the period_results table of a Room database.
 * Writes go through one upsert adapter that first tries an INSERT and, when that key is already
 * stored, runs an UPDATE matched on trackerId and periodStart, all inside one write transaction.
 * Reads bind a trackerId, step through the result rows and rebuild each PeriodResult column by
 * column. Stored day numbers become LocalDate values again through the shared Converters instance,
 * and the 0/1 met column becomes a Boolean. Two reads return Flows that rerun their query whenever
 * period_results changes; the other two run once as suspending read-only calls.
 */
package com.solvitro.plentytap.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.solvitro.plentytap.data.model.PeriodResult

import java.time.LocalDate

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements PeriodResultDao on top of the RoomDatabase passed in. The database is only held here,
 * never opened or closed, and each query borrows a connection from it for the length of one call.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION"])
public class PeriodResultDao_Impl(
  __db: RoomDatabase,
) : PeriodResultDao {
  private val __db: RoomDatabase

  /**
   * One Converters instance is shared by the insert, update and read paths, so dates are written
   * and read back through the same dateToEpochDay and epochDayToDate pair.
   */
  private val __converters: Converters = Converters()

  /**
   * Built once in init. Upsert tries the insert statement for each entity and falls back to the
   * update statement when the insert hits a uniqueness conflict, so a second upsert of an already
   * stored key overwrites that row instead of failing.
   */
  private val __upsertAdapterOfPeriodResult: EntityUpsertAdapter<PeriodResult>
  init {
    this.__db = __db
    this.__upsertAdapterOfPeriodResult = EntityUpsertAdapter<PeriodResult>(object :
        EntityInsertAdapter<PeriodResult>() {
      // The column order here fixes the bind indexes below, 1 for trackerId through 8 for met.
      // Adding or reordering a column means changing both this SQL and every bindLong index in
      // bind.
      protected override fun createQuery(): String =
          "INSERT INTO `period_results` (`trackerId`,`periodStart`,`periodEndExclusive`,`used`,`quota`,`carriedIn`,`carriedOut`,`met`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PeriodResult) {
        statement.bindLong(1, entity.trackerId)
        // Dates are stored as the Long that dateToEpochDay returns. If it returns null, the column
        // is bound as SQL NULL rather than failing here, and the read paths later reject such a
        // row with an error.
        val _tmp: Long? = __converters.dateToEpochDay(entity.periodStart)
        if (_tmp == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmp)
        }
        val _tmp_1: Long? = __converters.dateToEpochDay(entity.periodEndExclusive)
        if (_tmp_1 == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmp_1)
        }
        statement.bindLong(4, entity.used)
        statement.bindLong(5, entity.quota)
        statement.bindLong(6, entity.carriedIn)
        statement.bindLong(7, entity.carriedOut)
        // SQLite has no boolean type, so met is stored as 1 for true and 0 for false; the readers
        // treat any nonzero value as true.
        val _tmp_2: Int = if (entity.met) 1 else 0
        statement.bindLong(8, _tmp_2.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<PeriodResult>() {
      // Sets all eight columns, then finds the row by trackerId and periodStart, so this path only
      // rewrites the row that already holds the entity's key.
      protected override fun createQuery(): String =
          "UPDATE `period_results` SET `trackerId` = ?,`periodStart` = ?,`periodEndExclusive` = ?,`used` = ?,`quota` = ?,`carriedIn` = ?,`carriedOut` = ?,`met` = ? WHERE `trackerId` = ? AND `periodStart` = ?"

      // Indexes 1 to 8 repeat the insert bindings, and 9 and 10 fill the WHERE clause, giving ten
      // placeholders in total.
      protected override fun bind(statement: SQLiteStatement, entity: PeriodResult) {
        statement.bindLong(1, entity.trackerId)
        val _tmp: Long? = __converters.dateToEpochDay(entity.periodStart)
        if (_tmp == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmp)
        }
        val _tmp_1: Long? = __converters.dateToEpochDay(entity.periodEndExclusive)
        if (_tmp_1 == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmp_1)
        }
        statement.bindLong(4, entity.used)
        statement.bindLong(5, entity.quota)
        statement.bindLong(6, entity.carriedIn)
        statement.bindLong(7, entity.carriedOut)
        val _tmp_2: Int = if (entity.met) 1 else 0
        statement.bindLong(8, _tmp_2.toLong())
        // The key is bound a second time from the same entity, which keeps the SET and WHERE
        // values of trackerId and periodStart identical.
        statement.bindLong(9, entity.trackerId)
        val _tmp_3: Long? = __converters.dateToEpochDay(entity.periodStart)
        if (_tmp_3 == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmp_3)
        }
      }
    })
  }

  /**
   * Runs as a write inside a transaction (isReadOnly false, inTransaction true), so if any entity
   * in the list throws, rows written before it are rolled back as well; an empty list writes
   * nothing.
   */
  public override suspend fun upsertAll(results: List<PeriodResult>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfPeriodResult.upsert(_connection, results)
  }

  /**
   * Emits the newest results first. For periods starting on days 10, 17 and 24 with limit 2, each
   * emission holds the rows for 24 then 17. SQLite treats a negative LIMIT as no limit, so limit
   * -1 emits every row for the tracker.
   */
  public override fun observeRecent(trackerId: Long, limit: Int): Flow<List<PeriodResult>> {
    val _sql: String = """
        |
        |        SELECT * FROM period_results WHERE trackerId = ?
        |        ORDER BY periodStart DESC LIMIT ?
        |        
        """.trimMargin()
    // The Flow watches the whole period_results table, so any upsert there, for any tracker,
    // reruns this query and emits a fresh list, which may equal the previous one.
    return createFlow(__db, false, arrayOf("period_results")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, trackerId)
        _argIndex = 2
        // The Int limit is widened and bound as a Long at the second placeholder, after trackerId
        // at the first.
        _stmt.bindLong(_argIndex, limit.toLong())
        // Column positions are looked up by name after binding and before stepping.
        // getColumnIndexOrThrow throws if the SELECT * result lacks a column, so a renamed or
        // dropped column fails here instead of reading the wrong data.
        val _columnIndexOfTrackerId: Int = getColumnIndexOrThrow(_stmt, "trackerId")
        val _columnIndexOfPeriodStart: Int = getColumnIndexOrThrow(_stmt, "periodStart")
        val _columnIndexOfPeriodEndExclusive: Int = getColumnIndexOrThrow(_stmt, "periodEndExclusive")
        val _columnIndexOfUsed: Int = getColumnIndexOrThrow(_stmt, "used")
        val _columnIndexOfQuota: Int = getColumnIndexOrThrow(_stmt, "quota")
        val _columnIndexOfCarriedIn: Int = getColumnIndexOrThrow(_stmt, "carriedIn")
        val _columnIndexOfCarriedOut: Int = getColumnIndexOrThrow(_stmt, "carriedOut")
        val _columnIndexOfMet: Int = getColumnIndexOrThrow(_stmt, "met")
        val _result: MutableList<PeriodResult> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one, so a tracker
        // with no rows yields an empty list rather than null.
        while (_stmt.step()) {
          val _item: PeriodResult
          val _tmpTrackerId: Long
          _tmpTrackerId = _stmt.getLong(_columnIndexOfTrackerId)
          val _tmpPeriodStart: LocalDate
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfPeriodStart)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPeriodStart)
          }
          // A stored NULL reaches epochDayToDate as null. If the converter yields null, the row
          // cannot become a PeriodResult, whose dates are non-null, so error() throws
          // IllegalStateException and the whole query fails instead of skipping that row.
          val _tmp_1: LocalDate? = __converters.epochDayToDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPeriodStart = _tmp_1
          }
          val _tmpPeriodEndExclusive: LocalDate
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfPeriodEndExclusive)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfPeriodEndExclusive)
          }
          val _tmp_3: LocalDate? = __converters.epochDayToDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPeriodEndExclusive = _tmp_3
          }
          val _tmpUsed: Long
          _tmpUsed = _stmt.getLong(_columnIndexOfUsed)
          val _tmpQuota: Long
          _tmpQuota = _stmt.getLong(_columnIndexOfQuota)
          val _tmpCarriedIn: Long
          _tmpCarriedIn = _stmt.getLong(_columnIndexOfCarriedIn)
          val _tmpCarriedOut: Long
          _tmpCarriedOut = _stmt.getLong(_columnIndexOfCarriedOut)
          val _tmpMet: Boolean
          val _tmp_4: Int
          // met is read as a Long and narrowed to Int before the nonzero test, so 0 reads back as
          // false and 1 as true.
          _tmp_4 = _stmt.getLong(_columnIndexOfMet).toInt()
          _tmpMet = _tmp_4 != 0
          // The constructor arguments are positional, so their order must match PeriodResult's
          // parameter order exactly; swapping two Long fields such as used and quota would compile
          // but mix up the values.
          _item =
              PeriodResult(_tmpTrackerId,_tmpPeriodStart,_tmpPeriodEndExclusive,_tmpUsed,_tmpQuota,_tmpCarriedIn,_tmpCarriedOut,_tmpMet)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement both on a normal return and when error() or
        // getColumnIndexOrThrow throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row with the greatest periodStart for the tracker, or null when the tracker has no
   * rows. It is a one-time read, so later upserts do not change the value already returned.
   */
  public override suspend fun lastClosed(trackerId: Long): PeriodResult? {
    val _sql: String = """
        |
        |        SELECT * FROM period_results WHERE trackerId = ?
        |        ORDER BY periodStart DESC LIMIT 1
        |        
        """.trimMargin()
    // Runs as a read-only call outside a transaction (isReadOnly true, inTransaction false), since
    // it issues a single SELECT.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, trackerId)
        val _columnIndexOfTrackerId: Int = getColumnIndexOrThrow(_stmt, "trackerId")
        val _columnIndexOfPeriodStart: Int = getColumnIndexOrThrow(_stmt, "periodStart")
        val _columnIndexOfPeriodEndExclusive: Int = getColumnIndexOrThrow(_stmt, "periodEndExclusive")
        val _columnIndexOfUsed: Int = getColumnIndexOrThrow(_stmt, "used")
        val _columnIndexOfQuota: Int = getColumnIndexOrThrow(_stmt, "quota")
        val _columnIndexOfCarriedIn: Int = getColumnIndexOrThrow(_stmt, "carriedIn")
        val _columnIndexOfCarriedOut: Int = getColumnIndexOrThrow(_stmt, "carriedOut")
        val _columnIndexOfMet: Int = getColumnIndexOrThrow(_stmt, "met")
        val _result: PeriodResult?
        if (_stmt.step()) {
          val _tmpTrackerId: Long
          _tmpTrackerId = _stmt.getLong(_columnIndexOfTrackerId)
          val _tmpPeriodStart: LocalDate
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfPeriodStart)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPeriodStart)
          }
          val _tmp_1: LocalDate? = __converters.epochDayToDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPeriodStart = _tmp_1
          }
          val _tmpPeriodEndExclusive: LocalDate
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfPeriodEndExclusive)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfPeriodEndExclusive)
          }
          val _tmp_3: LocalDate? = __converters.epochDayToDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPeriodEndExclusive = _tmp_3
          }
          val _tmpUsed: Long
          _tmpUsed = _stmt.getLong(_columnIndexOfUsed)
          val _tmpQuota: Long
          _tmpQuota = _stmt.getLong(_columnIndexOfQuota)
          val _tmpCarriedIn: Long
          _tmpCarriedIn = _stmt.getLong(_columnIndexOfCarriedIn)
          val _tmpCarriedOut: Long
          _tmpCarriedOut = _stmt.getLong(_columnIndexOfCarriedOut)
          val _tmpMet: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfMet).toInt()
          _tmpMet = _tmp_4 != 0
          _result =
              PeriodResult(_tmpTrackerId,_tmpPeriodStart,_tmpPeriodEndExclusive,_tmpUsed,_tmpQuota,_tmpCarriedIn,_tmpCarriedOut,_tmpMet)
        } else {
          // This branch is the only way the method returns null; a row whose dates convert to null
          // throws instead.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the same rows as observeAllForTracker, oldest periodStart first, but reads them once.
   * For periods starting on days 10, 17 and 24, it returns them in that order.
   */
  public override suspend fun allForTracker(trackerId: Long): List<PeriodResult> {
    val _sql: String = """
        |
        |        SELECT * FROM period_results WHERE trackerId = ?
        |        ORDER BY periodStart ASC
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, trackerId)
        val _columnIndexOfTrackerId: Int = getColumnIndexOrThrow(_stmt, "trackerId")
        val _columnIndexOfPeriodStart: Int = getColumnIndexOrThrow(_stmt, "periodStart")
        val _columnIndexOfPeriodEndExclusive: Int = getColumnIndexOrThrow(_stmt, "periodEndExclusive")
        val _columnIndexOfUsed: Int = getColumnIndexOrThrow(_stmt, "used")
        val _columnIndexOfQuota: Int = getColumnIndexOrThrow(_stmt, "quota")
        val _columnIndexOfCarriedIn: Int = getColumnIndexOrThrow(_stmt, "carriedIn")
        val _columnIndexOfCarriedOut: Int = getColumnIndexOrThrow(_stmt, "carriedOut")
        val _columnIndexOfMet: Int = getColumnIndexOrThrow(_stmt, "met")
        val _result: MutableList<PeriodResult> = mutableListOf()
        while (_stmt.step()) {
          val _item: PeriodResult
          val _tmpTrackerId: Long
          _tmpTrackerId = _stmt.getLong(_columnIndexOfTrackerId)
          val _tmpPeriodStart: LocalDate
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfPeriodStart)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPeriodStart)
          }
          val _tmp_1: LocalDate? = __converters.epochDayToDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPeriodStart = _tmp_1
          }
          val _tmpPeriodEndExclusive: LocalDate
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfPeriodEndExclusive)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfPeriodEndExclusive)
          }
          val _tmp_3: LocalDate? = __converters.epochDayToDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPeriodEndExclusive = _tmp_3
          }
          val _tmpUsed: Long
          _tmpUsed = _stmt.getLong(_columnIndexOfUsed)
          val _tmpQuota: Long
          _tmpQuota = _stmt.getLong(_columnIndexOfQuota)
          val _tmpCarriedIn: Long
          _tmpCarriedIn = _stmt.getLong(_columnIndexOfCarriedIn)
          val _tmpCarriedOut: Long
          _tmpCarriedOut = _stmt.getLong(_columnIndexOfCarriedOut)
          val _tmpMet: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfMet).toInt()
          _tmpMet = _tmp_4 != 0
          _item =
              PeriodResult(_tmpTrackerId,_tmpPeriodStart,_tmpPeriodEndExclusive,_tmpUsed,_tmpQuota,_tmpCarriedIn,_tmpCarriedOut,_tmpMet)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sorts oldest first like allForTracker, but as a Flow that emits the full list again after each
   * change to period_results. It emits an empty list while the tracker has no rows.
   */
  public override fun observeAllForTracker(trackerId: Long): Flow<List<PeriodResult>> {
    val _sql: String = """
        |
        |        SELECT * FROM period_results WHERE trackerId = ?
        |        ORDER BY periodStart ASC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("period_results")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, trackerId)
        val _columnIndexOfTrackerId: Int = getColumnIndexOrThrow(_stmt, "trackerId")
        val _columnIndexOfPeriodStart: Int = getColumnIndexOrThrow(_stmt, "periodStart")
        val _columnIndexOfPeriodEndExclusive: Int = getColumnIndexOrThrow(_stmt, "periodEndExclusive")
        val _columnIndexOfUsed: Int = getColumnIndexOrThrow(_stmt, "used")
        val _columnIndexOfQuota: Int = getColumnIndexOrThrow(_stmt, "quota")
        val _columnIndexOfCarriedIn: Int = getColumnIndexOrThrow(_stmt, "carriedIn")
        val _columnIndexOfCarriedOut: Int = getColumnIndexOrThrow(_stmt, "carriedOut")
        val _columnIndexOfMet: Int = getColumnIndexOrThrow(_stmt, "met")
        val _result: MutableList<PeriodResult> = mutableListOf()
        while (_stmt.step()) {
          val _item: PeriodResult
          val _tmpTrackerId: Long
          _tmpTrackerId = _stmt.getLong(_columnIndexOfTrackerId)
          val _tmpPeriodStart: LocalDate
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfPeriodStart)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfPeriodStart)
          }
          val _tmp_1: LocalDate? = __converters.epochDayToDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPeriodStart = _tmp_1
          }
          val _tmpPeriodEndExclusive: LocalDate
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfPeriodEndExclusive)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfPeriodEndExclusive)
          }
          val _tmp_3: LocalDate? = __converters.epochDayToDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpPeriodEndExclusive = _tmp_3
          }
          val _tmpUsed: Long
          _tmpUsed = _stmt.getLong(_columnIndexOfUsed)
          val _tmpQuota: Long
          _tmpQuota = _stmt.getLong(_columnIndexOfQuota)
          val _tmpCarriedIn: Long
          _tmpCarriedIn = _stmt.getLong(_columnIndexOfCarriedIn)
          val _tmpCarriedOut: Long
          _tmpCarriedOut = _stmt.getLong(_columnIndexOfCarriedOut)
          val _tmpMet: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfMet).toInt()
          _tmpMet = _tmp_4 != 0
          _item =
              PeriodResult(_tmpTrackerId,_tmpPeriodStart,_tmpPeriodEndExclusive,_tmpUsed,_tmpQuota,_tmpCarriedIn,_tmpCarriedOut,_tmpMet)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, so no converter classes are reported as needed from outside; this DAO
     * builds its own Converters instance instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
