package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.core.time.PeriodEngine
import com.solvitro.plentytap.core.time.PeriodRange
import com.solvitro.plentytap.data.model.Tracker

import java.time.ZoneId

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Emits the currently-active [PeriodRange] for [tracker] and then a new range each time the period
 * rolls over, by waiting until the end of the current range.
 */
internal fun TrackerRepository.periodBoundaries(tracker: Tracker, zone: ZoneId): Flow<PeriodRange> = flow {
    var range = PeriodEngine.currentRange(tracker.period, tracker.anchorDate, zone, clock.instant())
    emit(range)
    while (true) {
        val (_, end) = range.toInstants(zone)
        val waitMs = end.toEpochMilli() - clock.millis()
        // A range that has already ended is waited out for the one-second margin alone.
        delay(waitMs.coerceAtLeast(0L) + 1_000) // +1s past the end of the current range
        // Re-read after waking so the one-second margin puts the clock inside the next period.
        range = PeriodEngine.currentRange(tracker.period, tracker.anchorDate, zone, clock.instant())
        emit(range)
    }
}
