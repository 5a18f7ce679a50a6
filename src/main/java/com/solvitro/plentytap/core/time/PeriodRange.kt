/*
 * Tests date membership in a range and converts its bounds to instants in a zone.
 */
package com.solvitro.plentytap.core.time

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * A half-open calendar range [start, endExclusive).
 */
data class PeriodRange(val start: LocalDate, val endExclusive: LocalDate) {
    operator fun contains(date: LocalDate): Boolean =
        !date.isBefore(start) && date.isBefore(endExclusive)

    /**
     * Both bounds map to start of day, keeping the instant pair half-open.
     */
    fun toInstants(zone: ZoneId): Pair<Instant, Instant> =
        start.atStartOfDay(zone).toInstant() to endExclusive.atStartOfDay(zone).toInstant()
}
