/*
 * Implements TrackerDao on Room's RoomDatabase, mapping Tracker objects to and from rows of the
 * trackers table. Whole-tracker writes go through one upsert adapter built in init, which pairs an
 * INSERT with an UPDATE keyed on id. The other writes are single UPDATE statements run in a
 * writable transaction. Reads come in two shapes: createFlow observers that re-run their query
 * whenever the trackers table changes, and one-shot suspend reads run read-only through
 * performSuspending. Every read decodes rows the same way, passing enum, date and instant columns
 * through one shared Converters instance and throwing when a required value decodes to null.
 */
package com.solvitro.plentytap.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.data.model.Tracker

import java.time.Instant
import java.time.LocalDate

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Holds one database handle, one Converters and one upsert adapter for its whole lifetime. Every
 * method shares them, and no method keeps per-call state in fields, so concurrent calls only meet
 * at the database.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class TrackerDao_Impl(
  __db: RoomDatabase,
) : TrackerDao {
  /**
   * Assigned once in init from the constructor argument. Every statement is prepared on
   * connections taken from it, and the flows created below watch it for writes to the trackers
   * table.
   */
  private val db: RoomDatabase

  /**
   * A single instance serves both the write binders and all readers, so values are encoded and
   * decoded by the same object. Because it is created here rather than supplied from outside,
   * getRequiredConverters returns an empty list.
   */
  private val __converters: Converters = Converters()

  /**
   * Built in init from an insert half and an update half, and used only by upsert.
   */
  private val __upsertAdapterOfTracker: EntityUpsertAdapter<Tracker>
  init {
    this.db = __db
    // The insert half is tried first, and the update half runs when the row's key already exists.
    // Both halves must therefore bind the same Tracker fields to the same columns, or a tracker
    // would be stored differently depending on which path ran.
    this.__upsertAdapterOfTracker = EntityUpsertAdapter<Tracker>(object : EntityInsertAdapter<Tracker>() {
      // nullif(?, 0) turns a bound id of 0 into NULL. For an integer primary key column, SQLite
      // then assigns the next rowid, so a Tracker with id 0 becomes a new row rather than a row
      // with key 0.
      protected override fun createQuery(): String =
          "INSERT INTO `trackers` (`id`,`name`,`iconKey`,`colorKey`,`direction`,`unit`,`quota`,`unitValueMinor`,`period`,`anchorDate`,`rollover`,`rolloverCap`,`zoneId`,`rewardName`,`redeemLimitPerDay`,`sortOrder`,`createdAt`,`archivedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds placeholders 1 to 18 in the same order as the column list in the SQL. Moving a
      // column in the SQL without moving its bind call writes values into the wrong column without
      // any error.
      protected override fun bind(statement: SQLiteStatement, entity: Tracker) {
        // The id is bound unchanged; the nullif in the SQL is what treats 0 as "no id yet", while
        // any other value targets that key.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.iconKey)
        statement.bindText(4, entity.colorKey)
        // The converter returns a nullable name, and a null result is stored as SQL NULL. Every
        // reader in this class rejects a NULL direction with an error, so such a row would fail on
        // its next read.
        val _tmpDirection: String? = __converters.directionToName(entity.direction)
        if (_tmpDirection == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDirection)
        }
        val _tmpUnit: String? = __converters.unitToName(entity.unit)
        if (_tmpUnit == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpUnit)
        }
        // Stored as a 64-bit integer. Readers narrow it back with toInt, which round-trips any Int
        // exactly.
        statement.bindLong(7, entity.quota.toLong())
        // Nullable field: a null value is stored as SQL NULL and is read back as null, not 0.
        val _tmpUnitValueMinor: Long? = entity.unitValueMinor
        if (_tmpUnitValueMinor == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpUnitValueMinor)
        }
        val _tmpPeriod: String? = __converters.periodToName(entity.period)
        if (_tmpPeriod == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpPeriod)
        }
        // Stored as the Long that dateToEpochDay produces. Readers turn it back with
        // epochDayToDate and require a non-null date, so a null here would make the row
        // unreadable.
        val _tmpAnchorDate: Long? = __converters.dateToEpochDay(entity.anchorDate)
        if (_tmpAnchorDate == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpAnchorDate)
        }
        // SQLite has no boolean type, so true is written as 1 and false as 0. Readers treat any
        // nonzero value as true, so a stored 2 would also read back as true.
        val _tmp: Int = if (entity.rollover) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        val _tmpRolloverCap: Int? = entity.rolloverCap
        if (_tmpRolloverCap == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRolloverCap.toLong())
        }
        // zoneId, name, iconKey and colorKey are non-null Strings and are bound directly, without
        // a null branch.
        statement.bindText(13, entity.zoneId)
        val _tmpRewardName: String? = entity.rewardName
        if (_tmpRewardName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpRewardName)
        }
        val _tmpRedeemLimitPerDay: Int? = entity.redeemLimitPerDay
        if (_tmpRedeemLimitPerDay == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpRedeemLimitPerDay.toLong())
        }
        statement.bindLong(16, entity.sortOrder.toLong())
        // createdAt is required on read, because millisToInstant must give a non-null Instant
        // there.
        val _tmpCreatedAt: Long? = __converters.instantToMillis(entity.createdAt)
        if (_tmpCreatedAt == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpCreatedAt)
        }
        // A null archivedAt is what marks a tracker as active: observeActive and getActive select
        // only rows where this column IS NULL.
        val _tmpArchivedAt: Instant? = entity.archivedAt
        val _tmpArchivedAt_1: Long? = __converters.instantToMillis(_tmpArchivedAt)
        if (_tmpArchivedAt_1 == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpArchivedAt_1)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<Tracker>() {
      // Sets every column, including id, and matches the row by id. As a result, 19 placeholders
      // are bound, one more than the insert.
      protected override fun createQuery(): String =
          "UPDATE `trackers` SET `id` = ?,`name` = ?,`iconKey` = ?,`colorKey` = ?,`direction` = ?,`unit` = ?,`quota` = ?,`unitValueMinor` = ?,`period` = ?,`anchorDate` = ?,`rollover` = ?,`rolloverCap` = ?,`zoneId` = ?,`rewardName` = ?,`redeemLimitPerDay` = ?,`sortOrder` = ?,`createdAt` = ?,`archivedAt` = ? WHERE `id` = ?"

      // Repeats the insert binder for placeholders 1 to 18 and adds placeholder 19 for the WHERE
      // clause. Keeping the two binders identical lets an upsert leave the same row content
      // whichever path runs.
      protected override fun bind(statement: SQLiteStatement, entity: Tracker) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.iconKey)
        statement.bindText(4, entity.colorKey)
        val _tmpDirection: String? = __converters.directionToName(entity.direction)
        if (_tmpDirection == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDirection)
        }
        val _tmpUnit: String? = __converters.unitToName(entity.unit)
        if (_tmpUnit == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpUnit)
        }
        statement.bindLong(7, entity.quota.toLong())
        val _tmpUnitValueMinor: Long? = entity.unitValueMinor
        if (_tmpUnitValueMinor == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpUnitValueMinor)
        }
        val _tmpPeriod: String? = __converters.periodToName(entity.period)
        if (_tmpPeriod == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpPeriod)
        }
        val _tmpAnchorDate: Long? = __converters.dateToEpochDay(entity.anchorDate)
        if (_tmpAnchorDate == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpAnchorDate)
        }
        val _tmp: Int = if (entity.rollover) 1 else 0
        statement.bindLong(11, _tmp.toLong())
        val _tmpRolloverCap: Int? = entity.rolloverCap
        if (_tmpRolloverCap == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpRolloverCap.toLong())
        }
        statement.bindText(13, entity.zoneId)
        val _tmpRewardName: String? = entity.rewardName
        if (_tmpRewardName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpRewardName)
        }
        val _tmpRedeemLimitPerDay: Int? = entity.redeemLimitPerDay
        if (_tmpRedeemLimitPerDay == null) {
          statement.bindNull(15)
        } else {
          statement.bindLong(15, _tmpRedeemLimitPerDay.toLong())
        }
        statement.bindLong(16, entity.sortOrder.toLong())
        val _tmpCreatedAt: Long? = __converters.instantToMillis(entity.createdAt)
        if (_tmpCreatedAt == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpCreatedAt)
        }
        val _tmpArchivedAt: Instant? = entity.archivedAt
        val _tmpArchivedAt_1: Long? = __converters.instantToMillis(_tmpArchivedAt)
        if (_tmpArchivedAt_1 == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpArchivedAt_1)
        }
        // Placeholder 19 gets the same id as placeholder 1, so "SET id = ?" leaves the key
        // unchanged. An id with no matching row updates nothing.
        statement.bindLong(19, entity.id)
      }
    })
  }

  /**
   * The flags (false, true) ask for a writable connection inside a transaction, so the insert
   * attempt and any fallback update commit or roll back together. The Long returned is whatever
   * upsertAndReturnId yields for this tracker.
   */
  public override suspend fun upsert(tracker: Tracker): Long = performSuspending(db, false, true)
      { _connection ->
    __upsertAdapterOfTracker.upsertAndReturnId(_connection, tracker)
  }

  /**
   * The query is re-run on every write to trackers, including archive, updateSortOrder and upsert,
   * and each run emits a fresh list. Rows are ordered by sortOrder with id as the tie-break: two
   * trackers with sortOrder 2 and ids 7 and 4 come out as 4, then 7.
   */
  public override fun observeActive(): Flow<List<Tracker>> {
    val _sql: String =
        "SELECT * FROM trackers WHERE archivedAt IS NULL ORDER BY sortOrder ASC, id ASC"
    // The false argument means the query is not wrapped in a transaction. The table list is what
    // makes the flow re-query when trackers changes.
    return createFlow(db, false, arrayOf("trackers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name once per run rather than assumed from the order
        // of SELECT *. A column missing from the table throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfColorKey: Int = getColumnIndexOrThrow(_stmt, "colorKey")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfQuota: Int = getColumnIndexOrThrow(_stmt, "quota")
        val _columnIndexOfUnitValueMinor: Int = getColumnIndexOrThrow(_stmt, "unitValueMinor")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfAnchorDate: Int = getColumnIndexOrThrow(_stmt, "anchorDate")
        val _columnIndexOfRollover: Int = getColumnIndexOrThrow(_stmt, "rollover")
        val _columnIndexOfRolloverCap: Int = getColumnIndexOrThrow(_stmt, "rolloverCap")
        val _columnIndexOfZoneId: Int = getColumnIndexOrThrow(_stmt, "zoneId")
        val _columnIndexOfRewardName: Int = getColumnIndexOrThrow(_stmt, "rewardName")
        val _columnIndexOfRedeemLimitPerDay: Int = getColumnIndexOrThrow(_stmt, "redeemLimitPerDay")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        // When no row matches, the loop never runs and an empty list is emitted.
        val _result: MutableList<Tracker> = mutableListOf()
        while (_stmt.step()) {
          val _item: Tracker
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpColorKey: String
          _tmpColorKey = _stmt.getText(_columnIndexOfColorKey)
          val _tmpDirection: Direction
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDirection)
          }
          // If the converter yields null, error throws IllegalStateException. That aborts this run
          // of the query, and the exception reaches the flow's collector; it does not skip the bad
          // row.
          _tmpDirection = __converters.nameToDirection(_tmp)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.Direction', but it was NULL.")
          val _tmpUnit: TrackerUnit
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfUnit)
          }
          _tmpUnit = __converters.nameToUnit(_tmp_1)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.TrackerUnit', but it was NULL.")
          val _tmpQuota: Int
          // The stored Long is narrowed to Int, matching the Int that the binder wrote.
          _tmpQuota = _stmt.getLong(_columnIndexOfQuota).toInt()
          val _tmpUnitValueMinor: Long?
          if (_stmt.isNull(_columnIndexOfUnitValueMinor)) {
            _tmpUnitValueMinor = null
          } else {
            _tmpUnitValueMinor = _stmt.getLong(_columnIndexOfUnitValueMinor)
          }
          val _tmpPeriod: PeriodType
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPeriod)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPeriod)
          }
          _tmpPeriod = __converters.nameToPeriod(_tmp_2)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.PeriodType', but it was NULL.")
          val _tmpAnchorDate: LocalDate
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfAnchorDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfAnchorDate)
          }
          _tmpAnchorDate = __converters.epochDayToDate(_tmp_3)
              ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpRollover: Boolean
          val _tmp_4: Int
          // A nonzero stored value reads as true and only 0 reads as false, matching the 1/0
          // encoding in the binders.
          _tmp_4 = _stmt.getLong(_columnIndexOfRollover).toInt()
          _tmpRollover = _tmp_4 != 0
          val _tmpRolloverCap: Int?
          if (_stmt.isNull(_columnIndexOfRolloverCap)) {
            _tmpRolloverCap = null
          } else {
            _tmpRolloverCap = _stmt.getLong(_columnIndexOfRolloverCap).toInt()
          }
          val _tmpZoneId: String
          _tmpZoneId = _stmt.getText(_columnIndexOfZoneId)
          val _tmpRewardName: String?
          if (_stmt.isNull(_columnIndexOfRewardName)) {
            _tmpRewardName = null
          } else {
            _tmpRewardName = _stmt.getText(_columnIndexOfRewardName)
          }
          val _tmpRedeemLimitPerDay: Int?
          if (_stmt.isNull(_columnIndexOfRedeemLimitPerDay)) {
            _tmpRedeemLimitPerDay = null
          } else {
            _tmpRedeemLimitPerDay = _stmt.getLong(_columnIndexOfRedeemLimitPerDay).toInt()
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: Instant
          val _tmp_5: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          // createdAt must decode to a non-null Instant. A NULL column, or a converter result of
          // null, throws just as the enum columns do.
          _tmpCreatedAt = __converters.millisToInstant(_tmp_5)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpArchivedAt: Instant?
          val _tmp_6: Long?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfArchivedAt)
          }
          // archivedAt is allowed to decode to null. Because of this query's WHERE clause, the
          // column read here is always NULL and is passed to the converter as null.
          _tmpArchivedAt = __converters.millisToInstant(_tmp_6)
          // Arguments are positional and must follow the order of Tracker's constructor
          // parameters. Swapping two neighbours of the same type, such as iconKey and colorKey,
          // would still compile and silently exchange the values.
          _item = Tracker(_tmpId,_tmpName,_tmpIconKey,_tmpColorKey,_tmpDirection,_tmpUnit,_tmpQuota,_tmpUnitValueMinor,_tmpPeriod,_tmpAnchorDate,_tmpRollover,_tmpRolloverCap,_tmpZoneId,_tmpRewardName,_tmpRedeemLimitPerDay,_tmpSortOrder,_tmpCreatedAt,_tmpArchivedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed in finally, so a throw from getColumnIndexOrThrow or from a
        // decoder still releases it.
        _stmt.close()
      }
    }
  }

  /**
   * Emits null when no row has this id, and emits the tracker otherwise, including an archived
   * one, since archivedAt is not filtered. Any write to trackers re-runs the query, even a write
   * to another row, so the same value may be emitted again.
   */
  public override fun observeById(id: Long): Flow<Tracker?> {
    val _sql: String = "SELECT * FROM trackers WHERE id = ?"
    return createFlow(db, false, arrayOf("trackers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single placeholder is bound before stepping. The statement is re-prepared on each
        // run, so the same id is bound every time the flow re-queries.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfColorKey: Int = getColumnIndexOrThrow(_stmt, "colorKey")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfQuota: Int = getColumnIndexOrThrow(_stmt, "quota")
        val _columnIndexOfUnitValueMinor: Int = getColumnIndexOrThrow(_stmt, "unitValueMinor")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfAnchorDate: Int = getColumnIndexOrThrow(_stmt, "anchorDate")
        val _columnIndexOfRollover: Int = getColumnIndexOrThrow(_stmt, "rollover")
        val _columnIndexOfRolloverCap: Int = getColumnIndexOrThrow(_stmt, "rolloverCap")
        val _columnIndexOfZoneId: Int = getColumnIndexOrThrow(_stmt, "zoneId")
        val _columnIndexOfRewardName: Int = getColumnIndexOrThrow(_stmt, "rewardName")
        val _columnIndexOfRedeemLimitPerDay: Int = getColumnIndexOrThrow(_stmt, "redeemLimitPerDay")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        // id is expected to match at most one row, so only the first step is decoded and any
        // further rows are ignored.
        val _result: Tracker?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpColorKey: String
          _tmpColorKey = _stmt.getText(_columnIndexOfColorKey)
          val _tmpDirection: Direction
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDirection)
          }
          // Decoding matches observeActive column for column. A null from a required converter
          // throws into this flow's collector.
          _tmpDirection = __converters.nameToDirection(_tmp)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.Direction', but it was NULL.")
          val _tmpUnit: TrackerUnit
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfUnit)
          }
          _tmpUnit = __converters.nameToUnit(_tmp_1)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.TrackerUnit', but it was NULL.")
          val _tmpQuota: Int
          _tmpQuota = _stmt.getLong(_columnIndexOfQuota).toInt()
          val _tmpUnitValueMinor: Long?
          if (_stmt.isNull(_columnIndexOfUnitValueMinor)) {
            _tmpUnitValueMinor = null
          } else {
            _tmpUnitValueMinor = _stmt.getLong(_columnIndexOfUnitValueMinor)
          }
          val _tmpPeriod: PeriodType
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPeriod)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPeriod)
          }
          _tmpPeriod = __converters.nameToPeriod(_tmp_2)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.PeriodType', but it was NULL.")
          val _tmpAnchorDate: LocalDate
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfAnchorDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfAnchorDate)
          }
          _tmpAnchorDate = __converters.epochDayToDate(_tmp_3)
              ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpRollover: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRollover).toInt()
          _tmpRollover = _tmp_4 != 0
          val _tmpRolloverCap: Int?
          if (_stmt.isNull(_columnIndexOfRolloverCap)) {
            _tmpRolloverCap = null
          } else {
            _tmpRolloverCap = _stmt.getLong(_columnIndexOfRolloverCap).toInt()
          }
          val _tmpZoneId: String
          _tmpZoneId = _stmt.getText(_columnIndexOfZoneId)
          val _tmpRewardName: String?
          if (_stmt.isNull(_columnIndexOfRewardName)) {
            _tmpRewardName = null
          } else {
            _tmpRewardName = _stmt.getText(_columnIndexOfRewardName)
          }
          val _tmpRedeemLimitPerDay: Int?
          if (_stmt.isNull(_columnIndexOfRedeemLimitPerDay)) {
            _tmpRedeemLimitPerDay = null
          } else {
            _tmpRedeemLimitPerDay = _stmt.getLong(_columnIndexOfRedeemLimitPerDay).toInt()
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: Instant
          val _tmp_5: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = __converters.millisToInstant(_tmp_5)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpArchivedAt: Instant?
          val _tmp_6: Long?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfArchivedAt)
          }
          _tmpArchivedAt = __converters.millisToInstant(_tmp_6)
          _result = Tracker(_tmpId,_tmpName,_tmpIconKey,_tmpColorKey,_tmpDirection,_tmpUnit,_tmpQuota,_tmpUnitValueMinor,_tmpPeriod,_tmpAnchorDate,_tmpRollover,_tmpRolloverCap,_tmpZoneId,_tmpRewardName,_tmpRedeemLimitPerDay,_tmpSortOrder,_tmpCreatedAt,_tmpArchivedAt)
        } else {
          // No matching row gives null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * One-shot read: the flags (true, false) ask for a read-only connection without a transaction.
   * Archived trackers are returned too, and a missing id gives null.
   */
  public override suspend fun getById(id: Long): Tracker? {
    val _sql: String = "SELECT * FROM trackers WHERE id = ?"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfColorKey: Int = getColumnIndexOrThrow(_stmt, "colorKey")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfQuota: Int = getColumnIndexOrThrow(_stmt, "quota")
        val _columnIndexOfUnitValueMinor: Int = getColumnIndexOrThrow(_stmt, "unitValueMinor")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfAnchorDate: Int = getColumnIndexOrThrow(_stmt, "anchorDate")
        val _columnIndexOfRollover: Int = getColumnIndexOrThrow(_stmt, "rollover")
        val _columnIndexOfRolloverCap: Int = getColumnIndexOrThrow(_stmt, "rolloverCap")
        val _columnIndexOfZoneId: Int = getColumnIndexOrThrow(_stmt, "zoneId")
        val _columnIndexOfRewardName: Int = getColumnIndexOrThrow(_stmt, "rewardName")
        val _columnIndexOfRedeemLimitPerDay: Int = getColumnIndexOrThrow(_stmt, "redeemLimitPerDay")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        val _result: Tracker?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpColorKey: String
          _tmpColorKey = _stmt.getText(_columnIndexOfColorKey)
          val _tmpDirection: Direction
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDirection)
          }
          // The same decoding rules as the flows apply, but a decoding failure propagates straight
          // out of this suspend call to the caller.
          _tmpDirection = __converters.nameToDirection(_tmp)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.Direction', but it was NULL.")
          val _tmpUnit: TrackerUnit
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfUnit)
          }
          _tmpUnit = __converters.nameToUnit(_tmp_1)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.TrackerUnit', but it was NULL.")
          val _tmpQuota: Int
          _tmpQuota = _stmt.getLong(_columnIndexOfQuota).toInt()
          val _tmpUnitValueMinor: Long?
          if (_stmt.isNull(_columnIndexOfUnitValueMinor)) {
            _tmpUnitValueMinor = null
          } else {
            _tmpUnitValueMinor = _stmt.getLong(_columnIndexOfUnitValueMinor)
          }
          val _tmpPeriod: PeriodType
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPeriod)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPeriod)
          }
          _tmpPeriod = __converters.nameToPeriod(_tmp_2)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.PeriodType', but it was NULL.")
          val _tmpAnchorDate: LocalDate
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfAnchorDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfAnchorDate)
          }
          _tmpAnchorDate = __converters.epochDayToDate(_tmp_3)
              ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpRollover: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRollover).toInt()
          _tmpRollover = _tmp_4 != 0
          val _tmpRolloverCap: Int?
          if (_stmt.isNull(_columnIndexOfRolloverCap)) {
            _tmpRolloverCap = null
          } else {
            _tmpRolloverCap = _stmt.getLong(_columnIndexOfRolloverCap).toInt()
          }
          val _tmpZoneId: String
          _tmpZoneId = _stmt.getText(_columnIndexOfZoneId)
          val _tmpRewardName: String?
          if (_stmt.isNull(_columnIndexOfRewardName)) {
            _tmpRewardName = null
          } else {
            _tmpRewardName = _stmt.getText(_columnIndexOfRewardName)
          }
          val _tmpRedeemLimitPerDay: Int?
          if (_stmt.isNull(_columnIndexOfRedeemLimitPerDay)) {
            _tmpRedeemLimitPerDay = null
          } else {
            _tmpRedeemLimitPerDay = _stmt.getLong(_columnIndexOfRedeemLimitPerDay).toInt()
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: Instant
          val _tmp_5: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = __converters.millisToInstant(_tmp_5)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpArchivedAt: Instant?
          val _tmp_6: Long?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfArchivedAt)
          }
          _tmpArchivedAt = __converters.millisToInstant(_tmp_6)
          _result = Tracker(_tmpId,_tmpName,_tmpIconKey,_tmpColorKey,_tmpDirection,_tmpUnit,_tmpQuota,_tmpUnitValueMinor,_tmpPeriod,_tmpAnchorDate,_tmpRollover,_tmpRolloverCap,_tmpZoneId,_tmpRewardName,_tmpRedeemLimitPerDay,_tmpSortOrder,_tmpCreatedAt,_tmpArchivedAt)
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
   * Unlike observeActive, this query has no ORDER BY, so the order of the returned rows is not
   * fixed by the SQL.
   */
  public override suspend fun getActive(): List<Tracker> {
    val _sql: String = "SELECT * FROM trackers WHERE archivedAt IS NULL"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconKey: Int = getColumnIndexOrThrow(_stmt, "iconKey")
        val _columnIndexOfColorKey: Int = getColumnIndexOrThrow(_stmt, "colorKey")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
        val _columnIndexOfQuota: Int = getColumnIndexOrThrow(_stmt, "quota")
        val _columnIndexOfUnitValueMinor: Int = getColumnIndexOrThrow(_stmt, "unitValueMinor")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfAnchorDate: Int = getColumnIndexOrThrow(_stmt, "anchorDate")
        val _columnIndexOfRollover: Int = getColumnIndexOrThrow(_stmt, "rollover")
        val _columnIndexOfRolloverCap: Int = getColumnIndexOrThrow(_stmt, "rolloverCap")
        val _columnIndexOfZoneId: Int = getColumnIndexOrThrow(_stmt, "zoneId")
        val _columnIndexOfRewardName: Int = getColumnIndexOrThrow(_stmt, "rewardName")
        val _columnIndexOfRedeemLimitPerDay: Int = getColumnIndexOrThrow(_stmt, "redeemLimitPerDay")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfArchivedAt: Int = getColumnIndexOrThrow(_stmt, "archivedAt")
        // An empty table, or a table where every tracker is archived, gives an empty list.
        val _result: MutableList<Tracker> = mutableListOf()
        while (_stmt.step()) {
          val _item: Tracker
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIconKey: String
          _tmpIconKey = _stmt.getText(_columnIndexOfIconKey)
          val _tmpColorKey: String
          _tmpColorKey = _stmt.getText(_columnIndexOfColorKey)
          val _tmpDirection: Direction
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDirection)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDirection)
          }
          _tmpDirection = __converters.nameToDirection(_tmp)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.Direction', but it was NULL.")
          val _tmpUnit: TrackerUnit
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfUnit)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfUnit)
          }
          _tmpUnit = __converters.nameToUnit(_tmp_1)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.TrackerUnit', but it was NULL.")
          val _tmpQuota: Int
          _tmpQuota = _stmt.getLong(_columnIndexOfQuota).toInt()
          val _tmpUnitValueMinor: Long?
          if (_stmt.isNull(_columnIndexOfUnitValueMinor)) {
            _tmpUnitValueMinor = null
          } else {
            _tmpUnitValueMinor = _stmt.getLong(_columnIndexOfUnitValueMinor)
          }
          val _tmpPeriod: PeriodType
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfPeriod)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfPeriod)
          }
          _tmpPeriod = __converters.nameToPeriod(_tmp_2)
              ?: error("Expected NON-NULL 'com.solvitro.plentytap.core.model.PeriodType', but it was NULL.")
          val _tmpAnchorDate: LocalDate
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfAnchorDate)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfAnchorDate)
          }
          _tmpAnchorDate = __converters.epochDayToDate(_tmp_3)
              ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpRollover: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRollover).toInt()
          _tmpRollover = _tmp_4 != 0
          val _tmpRolloverCap: Int?
          if (_stmt.isNull(_columnIndexOfRolloverCap)) {
            _tmpRolloverCap = null
          } else {
            _tmpRolloverCap = _stmt.getLong(_columnIndexOfRolloverCap).toInt()
          }
          val _tmpZoneId: String
          _tmpZoneId = _stmt.getText(_columnIndexOfZoneId)
          val _tmpRewardName: String?
          if (_stmt.isNull(_columnIndexOfRewardName)) {
            _tmpRewardName = null
          } else {
            _tmpRewardName = _stmt.getText(_columnIndexOfRewardName)
          }
          val _tmpRedeemLimitPerDay: Int?
          if (_stmt.isNull(_columnIndexOfRedeemLimitPerDay)) {
            _tmpRedeemLimitPerDay = null
          } else {
            _tmpRedeemLimitPerDay = _stmt.getLong(_columnIndexOfRedeemLimitPerDay).toInt()
          }
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: Instant
          val _tmp_5: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = __converters.millisToInstant(_tmp_5)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpArchivedAt: Instant?
          val _tmp_6: Long?
          if (_stmt.isNull(_columnIndexOfArchivedAt)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getLong(_columnIndexOfArchivedAt)
          }
          _tmpArchivedAt = __converters.millisToInstant(_tmp_6)
          _item = Tracker(_tmpId,_tmpName,_tmpIconKey,_tmpColorKey,_tmpDirection,_tmpUnit,_tmpQuota,_tmpUnitValueMinor,_tmpPeriod,_tmpAnchorDate,_tmpRollover,_tmpRolloverCap,_tmpZoneId,_tmpRewardName,_tmpRedeemLimitPerDay,_tmpSortOrder,_tmpCreatedAt,_tmpArchivedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The result is one more than the largest sortOrder in the table, archived rows included. An
   * empty table gives MAX = NULL, so COALESCE supplies -1 and the result is 0. With sortOrders 0,
   * 3 and 5 the result is 6.
   */
  public override suspend fun nextSortOrder(): Int {
    val _sql: String = "SELECT COALESCE(MAX(sortOrder), -1) + 1 FROM trackers"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // An aggregate query without GROUP BY always returns one row, so the else branch only
        // guards against a missing row.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Counts every row, archived trackers included, because there is no WHERE clause.
   */
  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM trackers"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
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
   * Archiving is a soft delete: the row stays and archivedAt is set, which drops it from
   * observeActive and getActive but not from getById or observeById. atMillis is written as given,
   * without going through the converters, and is later read back through millisToInstant.
   */
  public override suspend fun archive(id: Long, atMillis: Long) {
    val _sql: String = "UPDATE trackers SET archivedAt = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bind order follows the placeholders: the timestamp goes to the SET value at index 1, and
        // the id goes to the WHERE value at index 2.
        _stmt.bindLong(_argIndex, atMillis)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        // A single step runs the UPDATE, and its Boolean result is discarded. An unknown id
        // changes no rows and raises no error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes one tracker's position without checking for duplicates. Two trackers with the same
   * sortOrder stay readable, because observeActive falls back to id to order them.
   */
  public override suspend fun updateSortOrder(id: Long, sortOrder: Int) {
    val _sql: String = "UPDATE trackers SET sortOrder = ? WHERE id = ?"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // sortOrder is widened to Long for binding, and readers narrow it back with toInt.
        _stmt.bindLong(_argIndex, sortOrder.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rewrites every tracker whose unit is stored as the text 'REWARD' to 'COUNT' in one transaction
   * and returns how many rows changed. The comparison is on the raw stored text, so only rows
   * whose unit column holds exactly 'REWARD' match.
   */
  public override suspend fun retireRewardUnit(): Int {
    val _sql: String = "UPDATE trackers SET unit = 'COUNT' WHERE unit = 'REWARD'"
    return performSuspending(db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        // The changed-row count is read from the connection right after the step. It must stay
        // after the step and before any other write on this connection. Three matching rows give
        // 3, and running the method again then gives 0.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list, because this class creates its own Converters instance instead of
     * taking one from the database.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
