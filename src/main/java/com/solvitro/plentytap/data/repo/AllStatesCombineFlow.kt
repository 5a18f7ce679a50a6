package com.solvitro.plentytap.data.repo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Combines per-tracker states, dropping any tracker whose state is null.
 */
internal class AllStatesCombineFlow(
    private val flows: Array<Flow<TrackerState?>>,
) : Flow<List<TrackerState>> {
    /**
     * No list is emitted until every flow has emitted once; null states shorten the list.
     */
    override suspend fun collect(collector: FlowCollector<List<TrackerState>>) =
        combine(*flows) { states -> states.filterNotNull() }.collect(collector)
}
