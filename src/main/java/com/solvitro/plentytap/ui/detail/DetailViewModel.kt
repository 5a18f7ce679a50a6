package com.solvitro.plentytap.ui.detail

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvitro.plentytap.core.time.Rollover
import com.solvitro.plentytap.data.repo.TrackerRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

private const val HISTORY_WINDOW = 12
private const val REDEMPTION_WINDOW = 20

/**
 * Detail screen: the tracker's state plus its completion history over the last 12
 * periods, current and best streaks, and its most recent redemptions.
 */
@HiltViewModel
class DetailViewModel @Inject constructor(
    repository: TrackerRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Without a "trackerId" argument this falls back to 0L and observes that id instead.
     */
    val trackerId: Long = savedStateHandle.get<Long>("trackerId") ?: 0L

    /**
     * Emits only after all four flows have emitted once; stays active 5 s after the last
     * collector leaves, so a rotation reuses it.
     */
    val uiState: StateFlow<DetailUiState> = combine(
        repository.observeState(trackerId),
        repository.observeAllResults(trackerId),
        repository.observeRedemptions(trackerId, REDEMPTION_WINDOW),
        repository.observeRedemptionCount(trackerId),
    ) { state, allResults, redemptions, redeemedCount ->
        val met = allResults.map { it.met }
        // Streaks and counts cover every result; only history is cut to the last 12.
        DetailUiState(
            state = state,
            history = allResults.takeLast(HISTORY_WINDOW),
            streak = Rollover.streak(met),
            bestStreak = bestRun(met),
            periodsMet = met.count { it },
            periodsClosed = met.size,
            redemptions = redemptions,
            redeemedCount = redeemedCount,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DetailUiState())
}

/** Longest run of consecutive met periods. */
private fun bestRun(met: List<Boolean>): Int {
    var best = 0
    var current = 0
    for (value in met) {
        // A missed period resets the run: [T,T,F,T] gives 2; empty input gives 0.
        current = if (value) current + 1 else 0
        if (current > best) best = current
    }
    return best
}
