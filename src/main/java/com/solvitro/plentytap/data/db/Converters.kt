/*
 * Maps Instant to epoch milliseconds, LocalDate to epoch days and the three enums to their
 * constant names for storage, and converts them back on read. Every converter passes null through
 * as null.
 */
package com.solvitro.plentytap.data.db

import androidx.room.TypeConverter
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import java.time.Instant
import java.time.LocalDate

/** Room type converters. */
class Converters {
    /**
     * toEpochMilli drops anything below a millisecond, so an Instant read back can differ from the
     * one written.
     */
    @TypeConverter fun instantToMillis(value: Instant?): Long? = value?.toEpochMilli()
    @TypeConverter fun millisToInstant(value: Long?): Instant? = value?.let { Instant.ofEpochMilli(it) }

    @TypeConverter fun dateToEpochDay(value: LocalDate?): Long? = value?.toEpochDay()
    @TypeConverter fun epochDayToDate(value: Long?): LocalDate? = value?.let { LocalDate.ofEpochDay(it) }

    @TypeConverter fun directionToName(value: Direction?): String? = value?.name
    @TypeConverter fun nameToDirection(value: String?): Direction? = value?.let { Direction.valueOf(it) }

    @TypeConverter fun unitToName(value: TrackerUnit?): String? = value?.name
    // Tolerant read: an unknown unit name falls back to COUNT instead of throwing.
    @TypeConverter fun nameToUnit(value: String?): TrackerUnit? =
        value?.let { runCatching { TrackerUnit.valueOf(it) }.getOrDefault(TrackerUnit.COUNT) }

    @TypeConverter fun periodToName(value: PeriodType?): String? = value?.name
    /**
     * valueOf throws IllegalArgumentException for a name that matches no constant, and
     * nameToDirection does the same.
     */
    @TypeConverter fun nameToPeriod(value: String?): PeriodType? = value?.let { PeriodType.valueOf(it) }
}
