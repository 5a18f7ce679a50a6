package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.core.time.PeriodRange
import com.solvitro.plentytap.data.model.Tracker

/** Builds a [TrackerState] for one period range from the combined amount and counts. */
internal class ObserveStateRange(
    private val tracker: Tracker,
    private val range: PeriodRange,
    private val carriedIn: Long,
) {
    /**
     * Only wraps its arguments; tracker, range and carriedIn stay fixed per instance while the
     * counts vary.
     */
    suspend fun invoke(
        amount: Long,
        thisPeriod: Int,
        today: Int,
    ): TrackerState = TrackerState(tracker, range, carriedIn, amount, thisPeriod, today)
}
