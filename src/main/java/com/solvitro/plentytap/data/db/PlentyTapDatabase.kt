/*
 * Declares the Room database holding the Tracker, Entry and PeriodResult tables at schema version
 * 3, registers Converters for all of them and exposes the three DAOs; NAME holds the database file
 * name.
 */
package com.solvitro.plentytap.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.solvitro.plentytap.data.model.Entry
import com.solvitro.plentytap.data.model.PeriodResult
import com.solvitro.plentytap.data.model.Tracker

@Database(
    entities = [Tracker::class, Entry::class, PeriodResult::class],
    version = 3,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class PlentyTapDatabase : RoomDatabase() {
    abstract fun trackerDao(): TrackerDao
    abstract fun entryDao(): EntryDao
    abstract fun periodResultDao(): PeriodResultDao

    companion object {
        const val NAME = "plentytap.db"
    }
}
