package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.data.model.Tracker
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/** Switches to the tracker's redeem count between the given start and end bounds. */
internal class ObserveStateRedeemFlatMap(
    private val repository: TrackerRepository,
    private val tracker: Tracker,
) {
    /**
     * range.first is the start bound and range.second the end bound, passed in that order.
     */
    suspend fun FlowCollector<Int>.transform(range: Pair<Long, Long>) {
        emitAll(
            repository.entryDao.observeRedeemCountBetween(tracker.id, range.first, range.second),
        )
    }
}
