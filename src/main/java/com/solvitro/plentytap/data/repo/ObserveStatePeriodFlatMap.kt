/*
 * Binds a repository, tracker and zone so that each PeriodRange it receives is answered with every
 * state that the repository's observeStateIn flow emits for that range. emitAll suspends until
 * that flow ends or the collector is cancelled.
 */
package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.core.time.PeriodRange
import com.solvitro.plentytap.data.model.Tracker
import java.time.ZoneId
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Switches to the tracker's state within each period range. */
internal class ObserveStatePeriodFlatMap(
    private val repository: TrackerRepository,
    private val tracker: Tracker,
    private val zone: ZoneId,
) : suspend (FlowCollector<TrackerState?>, PeriodRange) -> Unit {
    override suspend fun invoke(collector: FlowCollector<TrackerState?>, range: PeriodRange) =
        collector.emitAll(repository.observeStateIn(tracker, zone, range))
}
