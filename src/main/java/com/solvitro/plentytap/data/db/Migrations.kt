package com.solvitro.plentytap.data.db

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/** Per-tracker scale factor: unitValueMinor (at least 1) for MONEY trackers, 1000 otherwise. */
private const val FACTOR =
    "CASE WHEN t.unit = 'MONEY' THEN max(COALESCE(t.unitValueMinor, 1), 1) ELSE 1000 END"

/**
 * Builds the rescale expression for one column: multiplies it by the owning tracker's
 * [FACTOR], or by 1000 when no tracker matches. [table] and [column] are constants,
 * never user input.
 */
private fun rescale(table: String, column: String): String =
    "$column = $column * COALESCE(" +
        "(SELECT $FACTOR " +
        "FROM trackers t WHERE t.id = $table.trackerId), 1000)"

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL("ALTER TABLE trackers ADD COLUMN rewardName TEXT")
        // This makes amounts fixed-point. MONEY rows are multiplied by unitValueMinor (at least
        // 1), others by 1000, as are rows with no matching tracker, so a count of 3 becomes 3000.
        // It must run only once, because a second pass scales again.
        db.execSQL("UPDATE entries SET ${rescale("entries", "amount")}")
        // All four columns change in one UPDATE, so each is scaled from its pre-migration value by
        // the same factor.
        db.execSQL(
            "UPDATE period_results SET " +
                listOf("used", "quota", "carriedIn", "carriedOut")
                    .joinToString(", ") { rescale("period_results", it) },
        )
    }
}

/** Adds the nullable per-day redemption limit column. */
val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Existing trackers get NULL here.
        db.execSQL("ALTER TABLE trackers ADD COLUMN redeemLimitPerDay INTEGER")
    }
}
