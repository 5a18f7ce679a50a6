package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.data.model.Tracker
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/** Switches to the combined states of the current trackers; no trackers gives an empty list. */
internal class ObserveAllStatesFlatMap(private val repository: TrackerRepository) {
    suspend fun FlowCollector<List<TrackerState>>.transform(trackers: List<Tracker>) {
        // combine over zero flows never emits, so an empty tracker list sends one empty list
        // instead of leaving collectors waiting.
        emitAll(if (trackers.isEmpty()) flowOf(emptyList()) else combine(trackers.map { repository.observeState(it.id) }) { it.filterNotNull() })
    }
}
