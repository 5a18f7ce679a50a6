package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.core.time.PeriodRange
import com.solvitro.plentytap.data.model.Tracker
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps a Long flow to a TrackerState flow with the surrounding state captured in scope. */
internal class ObserveStateMapFlow(
    private val flow: Flow<Long>,
    private val tracker: Tracker,
    private val range: PeriodRange,
    private val carriedIn: Long,
) : Flow<TrackerState> {
    /**
     * Each collect starts a fresh collection of the source flow; amounts arrive wrapped as
     * TrackerState in the same order.
     */
    override suspend fun collect(collector: FlowCollector<TrackerState>) =
        flow.collect(ObserveStateMapCollector(collector, tracker, range, carriedIn))
}
