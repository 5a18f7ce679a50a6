/*
 * Supplies the Room database for trackers, entries and period results: it declares the schema,
 * checks an existing file against it, and hands out the DAOs. Room calls createOpenDelegate when
 * the database is opened. The delegate builds the three tables on a fresh file, turns on foreign
 * keys and starts change tracking on every open, and checks the live tables column by column
 * against the expected layout. The invalidation tracker and clearAllTables both work over the same
 * three table names, so table-level change notifications reach the DAO Flows. Each DAO is built
 * lazily on first request and then reused.
 */
package com.solvitro.plentytap.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DeprecatedCallableAddReplaceWith"])
public class PlentyTapDatabase_Impl : PlentyTapDatabase() {
  /**
   * The DAOs are created by Kotlin lazy, so the first accessor call builds one instance and later
   * calls reuse it. Lazy's default mode is synchronized, so two threads calling at once still get
   * the same object.
   */
  private val _trackerDao: Lazy<TrackerDao> = lazy {
    TrackerDao_Impl(this)
  }

  private val _entryDao: Lazy<EntryDao> = lazy {
    EntryDao_Impl(this)
  }

  private val _periodResultDao: Lazy<PeriodResultDao> = lazy {
    PeriodResultDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3, "d8d0699814d0e01eda2b8a2ebe746887", "b7463ef433b1448b0fc3e976f8678dc5") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `trackers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `iconKey` TEXT NOT NULL, `colorKey` TEXT NOT NULL, `direction` TEXT NOT NULL, `unit` TEXT NOT NULL, `quota` INTEGER NOT NULL, `unitValueMinor` INTEGER, `period` TEXT NOT NULL, `anchorDate` INTEGER NOT NULL, `rollover` INTEGER NOT NULL, `rolloverCap` INTEGER, `zoneId` TEXT NOT NULL, `rewardName` TEXT, `redeemLimitPerDay` INTEGER, `sortOrder` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `archivedAt` INTEGER)")
        // Each entry belongs to a tracker. Because foreign keys are enabled in onOpen, deleting a
        // tracker also deletes its entries.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackerId` INTEGER NOT NULL, `occurredAt` INTEGER NOT NULL, `amount` INTEGER NOT NULL, `note` TEXT, FOREIGN KEY(`trackerId`) REFERENCES `trackers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // The composite index covers lookups by tracker and ordering or ranges on occurredAt, as
        // long as trackerId is the leading filter.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_entries_trackerId_occurredAt` ON `entries` (`trackerId`, `occurredAt`)")
        // The primary key (trackerId, periodStart) allows one result per tracker per period start.
        // Results are also removed when their tracker is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `period_results` (`trackerId` INTEGER NOT NULL, `periodStart` INTEGER NOT NULL, `periodEndExclusive` INTEGER NOT NULL, `used` INTEGER NOT NULL, `quota` INTEGER NOT NULL, `carriedIn` INTEGER NOT NULL, `carriedOut` INTEGER NOT NULL, `met` INTEGER NOT NULL, PRIMARY KEY(`trackerId`, `periodStart`), FOREIGN KEY(`trackerId`) REFERENCES `trackers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_period_results_trackerId` ON `period_results` (`trackerId`)")
        // Room reads row 42 of this table on open and compares its identity_hash with the
        // delegate's hash.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd8d0699814d0e01eda2b8a2ebe746887')")
      }

      // Drops only the three app tables, which leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `trackers`")
        connection.execSQL("DROP TABLE IF EXISTS `entries`")
        connection.execSQL("DROP TABLE IF EXISTS `period_results`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // This sets up the invalidation tracker's bookkeeping on the connection, so later writes
        // to the three tables can notify observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // No FTS tables are declared here, and createInvalidationTracker registers no shadow
        // tables.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table and compares it with the one read from the
      // connection, checking trackers, then entries, then period_results. The first mismatch
      // returns an invalid result whose message lists Expected and Found, and the later tables are
      // not checked.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsTrackers: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The Column arguments are name, SQL type, not-null, position in the primary key (0 means
        // not part of it) and default value. Here id is the only key column, so it gets 1.
        _columnsTrackers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("iconKey", TableInfo.Column("iconKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("colorKey", TableInfo.Column("colorKey", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("direction", TableInfo.Column("direction", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("unit", TableInfo.Column("unit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("quota", TableInfo.Column("quota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("unitValueMinor", TableInfo.Column("unitValueMinor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("period", TableInfo.Column("period", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("anchorDate", TableInfo.Column("anchorDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("rollover", TableInfo.Column("rollover", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("rolloverCap", TableInfo.Column("rolloverCap", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("zoneId", TableInfo.Column("zoneId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("rewardName", TableInfo.Column("rewardName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("redeemLimitPerDay", TableInfo.Column("redeemLimitPerDay", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("sortOrder", TableInfo.Column("sortOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTrackers.put("archivedAt", TableInfo.Column("archivedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // The trackers table has no foreign keys or indices. An existing table that has either of
        // them fails the comparison.
        val _foreignKeysTrackers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTrackers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoTrackers: TableInfo = TableInfo("trackers", _columnsTrackers, _foreignKeysTrackers, _indicesTrackers)
        val _existingTrackers: TableInfo = read(connection, "trackers")
        if (!_infoTrackers.equals(_existingTrackers)) {
          return ValidationResult(false, """
              |trackers(com.solvitro.plentytap.data.model.Tracker).
              | Expected:
              |""".trimMargin() + _infoTrackers + """
              |
              | Found:
              |""".trimMargin() + _existingTrackers)
        }
        val _columnsEntries: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsEntries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntries.put("trackerId", TableInfo.Column("trackerId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntries.put("occurredAt", TableInfo.Column("occurredAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntries.put("amount", TableInfo.Column("amount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntries.put("note", TableInfo.Column("note", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysEntries.add(TableInfo.ForeignKey("trackers", "CASCADE", "NO ACTION", listOf("trackerId"), listOf("id")))
        val _indicesEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        // The index is non-unique and both columns are ascending. The name must match the CREATE
        // INDEX statement exactly.
        _indicesEntries.add(TableInfo.Index("index_entries_trackerId_occurredAt", false, listOf("trackerId", "occurredAt"), listOf("ASC", "ASC")))
        val _infoEntries: TableInfo = TableInfo("entries", _columnsEntries, _foreignKeysEntries, _indicesEntries)
        val _existingEntries: TableInfo = read(connection, "entries")
        if (!_infoEntries.equals(_existingEntries)) {
          return ValidationResult(false, """
              |entries(com.solvitro.plentytap.data.model.Entry).
              | Expected:
              |""".trimMargin() + _infoEntries + """
              |
              | Found:
              |""".trimMargin() + _existingEntries)
        }
        val _columnsPeriodResults: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        // The key positions 1 and 2 reflect the column order in PRIMARY KEY(trackerId,
        // periodStart).
        _columnsPeriodResults.put("trackerId", TableInfo.Column("trackerId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeriodResults.put("periodStart", TableInfo.Column("periodStart", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeriodResults.put("periodEndExclusive", TableInfo.Column("periodEndExclusive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeriodResults.put("used", TableInfo.Column("used", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeriodResults.put("quota", TableInfo.Column("quota", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeriodResults.put("carriedIn", TableInfo.Column("carriedIn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeriodResults.put("carriedOut", TableInfo.Column("carriedOut", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPeriodResults.put("met", TableInfo.Column("met", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPeriodResults: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPeriodResults.add(TableInfo.ForeignKey("trackers", "CASCADE", "NO ACTION", listOf("trackerId"), listOf("id")))
        val _indicesPeriodResults: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPeriodResults.add(TableInfo.Index("index_period_results_trackerId", false, listOf("trackerId"), listOf("ASC")))
        val _infoPeriodResults: TableInfo = TableInfo("period_results", _columnsPeriodResults, _foreignKeysPeriodResults, _indicesPeriodResults)
        val _existingPeriodResults: TableInfo = read(connection, "period_results")
        if (!_infoPeriodResults.equals(_existingPeriodResults)) {
          return ValidationResult(false, """
              |period_results(com.solvitro.plentytap.data.model.PeriodResult).
              | Expected:
              |""".trimMargin() + _infoPeriodResults + """
              |
              | Found:
              |""".trimMargin() + _existingPeriodResults)
        }
        // Reached only after all three tables match.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * All three tables are tracked by name. There are no FTS shadow tables or views, so both maps
   * stay empty.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "trackers", "entries", "period_results")
  }

  public override fun clearAllTables() {
    // Clears the same three tables that are created above. The true argument tells the clear
    // routine that the schema uses foreign keys.
    super.performClear(true, "trackers", "entries", "period_results")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports needing, so Room
   * can check that the builder supplied them.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(TrackerDao::class, TrackerDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(EntryDao::class, EntryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PeriodResultDao::class, PeriodResultDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs are declared.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no auto-migrations. Any move to version 3 from an older file must come from migrations
   * given to Room elsewhere.
   */
  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun trackerDao(): TrackerDao = _trackerDao.value

  public override fun entryDao(): EntryDao = _entryDao.value

  public override fun periodResultDao(): PeriodResultDao = _periodResultDao.value
}
