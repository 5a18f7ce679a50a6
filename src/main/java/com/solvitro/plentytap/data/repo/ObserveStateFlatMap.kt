/*
 * Turns a tracker into a stream of its state: no tracker yields one null, otherwise each period
 * boundary, computed in the tracker's zone, feeds ObserveStatePeriodFlatMap, whose previous work
 * transformLatest cancels when a newer boundary arrives.
 */
package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.data.model.Tracker
import java.time.ZoneId
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

/** Switches to the state of the current tracker, or null when there is none. */
internal class ObserveStateFlatMap(private val repository: TrackerRepository) {
    suspend fun FlowCollector<TrackerState?>.transform(tracker: Tracker?) {
        emitAll(
            if (tracker == null) {
                flowOf(null)
            } else {
                // ZoneId.of throws on an unknown or malformed zone ID, which fails this flow.
                val zone = ZoneId.of(tracker.zoneId)
                repository.periodBoundaries(tracker, zone)
                    .transformLatest(ObserveStatePeriodFlatMap(repository, tracker, zone))
            },
        )
    }
}
