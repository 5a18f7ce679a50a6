/*
 * Builds a version 1 database file by hand at the path the app's database uses, then opens it
 * twice through AppModule.provideDatabase and checks the same values each time. Entry amounts are
 * expected back multiplied by 1000 for the COUNT tracker and by unitValueMinor for the MONEY
 * tracker, and period result counts by 1000. Columns that version 1 lacked read as null. Getting
 * the same numbers on the second open shows the scaling does not run again.
 */
package com.solvitro.plentytap.data.db

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.solvitro.plentytap.di.AppModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Job 15: an install still on database version 1 opens without losing data, scaled once. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MigrationTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    /** Today's tables without the columns that MIGRATION_1_2 and MIGRATION_2_3 add. */
    private fun writeVersion1() {
        // mkdirs creates the databases folder, which a fresh test environment may lack, before
        // SQLite creates the file.
        val file = context.getDatabasePath(PlentyTapDatabase.NAME).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `trackers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `iconKey` TEXT NOT NULL, `colorKey` TEXT NOT NULL, `direction` TEXT NOT NULL, `unit` TEXT NOT NULL, `quota` INTEGER NOT NULL, `unitValueMinor` INTEGER, `period` TEXT NOT NULL, `anchorDate` INTEGER NOT NULL, `rollover` INTEGER NOT NULL, `rolloverCap` INTEGER, `zoneId` TEXT NOT NULL, `sortOrder` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `archivedAt` INTEGER)")
            db.execSQL("CREATE TABLE `entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `trackerId` INTEGER NOT NULL, `occurredAt` INTEGER NOT NULL, `amount` INTEGER NOT NULL, `note` TEXT, FOREIGN KEY(`trackerId`) REFERENCES `trackers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE INDEX `index_entries_trackerId_occurredAt` ON `entries` (`trackerId`, `occurredAt`)")
            db.execSQL("CREATE TABLE `period_results` (`trackerId` INTEGER NOT NULL, `periodStart` INTEGER NOT NULL, `periodEndExclusive` INTEGER NOT NULL, `used` INTEGER NOT NULL, `quota` INTEGER NOT NULL, `carriedIn` INTEGER NOT NULL, `carriedOut` INTEGER NOT NULL, `met` INTEGER NOT NULL, PRIMARY KEY(`trackerId`, `periodStart`), FOREIGN KEY(`trackerId`) REFERENCES `trackers`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE INDEX `index_period_results_trackerId` ON `period_results` (`trackerId`)")
            val tracker = "INSERT INTO trackers (id, name, iconKey, colorKey, direction, unit, quota, unitValueMinor, period, anchorDate, rollover, zoneId, sortOrder, createdAt) VALUES (?, ?, 'dot', 'green', 'BURN', ?, 8, ?, 'WEEK', 20000, 0, 'UTC', ?, 0)"
            db.execSQL(tracker, arrayOf<Any?>(1, "Coffees", "COUNT", null, 0))
            db.execSQL(tracker, arrayOf<Any?>(2, "Lunch", "MONEY", 250, 1))
            val entry = "INSERT INTO entries (trackerId, occurredAt, amount) VALUES (?, 0, ?)"
            db.execSQL(entry, arrayOf<Any?>(1, 3))
            db.execSQL(entry, arrayOf<Any?>(2, 2))
            db.execSQL("INSERT INTO period_results VALUES (1, 20000, 20007, 3, 8, 1, 2, 1)")
            // Stamps the file's user version as 1, so opening it through Room runs the migrations
            // from version 1.
            db.version = 1
        }
    }

    private fun <T> withDatabase(block: suspend (PlentyTapDatabase) -> T): T {
        val db = AppModule.provideDatabase(context)
        // Closing in finally releases the file even when an assertion fails, and lets the next
        // repeat open it afresh.
        return try { runBlocking { block(db) } } finally { db.close() }
    }

    @Test fun version1UpgradesOnceWithoutLosingData() {
        writeVersion1()
        repeat(2) {
            withDatabase { db ->
                assertEquals(3_000L, db.entryDao().sumBetween(1, 0, 1))
                // Lunch is a MONEY tracker with unitValueMinor 250, so its stored 2 is expected as
                // 2 × 250 = 500.
                assertEquals(500L, db.entryDao().sumBetween(2, 0, 1))
                val result = db.periodResultDao().allForTracker(1).single()
                // Stored used 3, quota 8, carriedIn 1 and carriedOut 2, each multiplied by 1000.
                assertEquals(listOf(3_000L, 8_000L, 1_000L, 2_000L), listOf(result.used, result.quota, result.carriedIn, result.carriedOut))
                val lunch = db.trackerDao().getById(2)!!
                assertEquals(250L, lunch.unitValueMinor)
                assertNull(lunch.rewardName)
                assertNull(lunch.redeemLimitPerDay)
                // Neither tracker has an archivedAt, and their sortOrder is 0 and 1, so they are
                // expected in that order.
                assertEquals(listOf("Coffees", "Lunch"), db.trackerDao().getActive().map { it.name })
            }
        }
    }
}
