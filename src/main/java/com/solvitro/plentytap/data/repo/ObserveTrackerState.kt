package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.core.time.PeriodRange
import com.solvitro.plentytap.data.model.Tracker
import com.solvitro.plentytap.data.model.isReward
import java.time.ZoneId

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Observes the derived [TrackerState] of [tracker] for the currently active period.
 *
 * For a reward tracker the entry sum is combined with the redeem count of the period; otherwise
 * the state is derived from the entry sum alone, together with the amount carried in from the
 * previous period.
 *
 * A new range is picked up when a period boundary is crossed (see [periodBoundaries]).
 */
internal fun TrackerRepository.observeState(tracker: Tracker): Flow<TrackerState> =
    zone.flatMapLatest { zone ->
        periodBoundaries(tracker, zone).flatMapLatest { range ->
            flow {
                // Close periods that have elapsed before computing the state of the current one.
                closeElapsedPeriods(tracker)
                // Computed once per range, so it stays fixed until a new range or zone is emitted.
                val carriedIn = carriedInFor(tracker, range)
                // Range bounds as instants in the current zone; the entry queries take them as
                // epoch milliseconds.
                val (from, to) = range.toInstants(zone)
                val usedFlow = entryDao.observeSumBetween(tracker.id, from.toEpochMilli(), to.toEpochMilli())
                if (tracker.isReward) {
                    val redeemFlow = entryDao.observeRedeemCountBetween(
                        tracker.id,
                        from.toEpochMilli(),
                        to.toEpochMilli(),
                    )
                    // Re-evaluated on each day rollover inside the period.
                    val dayTicks = dayRanges(zone).flatMapLatest { dayRange ->
                        observeRedeemCountIn(tracker, dayRange)
                    }
                    // combine emits only after all three flows have emitted once; the day-tick
                    // value is ignored and only forces recomputation at day rollover.
                    emitAll(
                        combine(usedFlow, redeemFlow, dayTicks) { used, points, _ ->
                            rewardTrackerState(tracker, range, carriedIn, used, points)
                        }
                    )
                } else {
                    // Non-reward state is recomputed only when the entry sum for the range
                    // changes.
                    emitAll(usedFlow.map { used -> limitTrackerState(tracker, range, carriedIn, used) })
                }
            }
        }
    }

/** The zone these pieces read ranges in: the clock's. */
internal val TrackerRepository.zone: Flow<ZoneId> get() = flowOf(clock.zone)

/** The redeem count within [dayRange], through [ObserveStateRedeemFlatMap]. */
private fun TrackerRepository.observeRedeemCountIn(tracker: Tracker, dayRange: Pair<Long, Long>): Flow<Int> =
    flow { with(ObserveStateRedeemFlatMap(this@observeRedeemCountIn, tracker)) { transform(dayRange) } }

private suspend fun rewardTrackerState(tracker: Tracker, range: PeriodRange, carriedIn: Long, used: Long, thisPeriod: Int) =
    ObserveStateRange(tracker, range, carriedIn).invoke(used, thisPeriod, 0)

private suspend fun limitTrackerState(tracker: Tracker, range: PeriodRange, carriedIn: Long, used: Long) =
    ObserveStateRange(tracker, range, carriedIn).invoke(used, 0, 0)
