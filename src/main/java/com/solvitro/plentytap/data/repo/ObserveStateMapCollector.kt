package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.core.time.PeriodRange
import com.solvitro.plentytap.data.model.Tracker
import kotlinx.coroutines.flow.FlowCollector

/** Wraps each emitted amount into a [TrackerState] for the captured tracker and range. */
internal class ObserveStateMapCollector(
    private val collector: FlowCollector<TrackerState>,
    private val tracker: Tracker,
    private val range: PeriodRange,
    private val carriedIn: Long,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // Each amount becomes a new state with the same tracker, range and carriedIn; emit
        // suspends until downstream returns.
        collector.emit(TrackerState(tracker, range, carriedIn, value))
    }
}
