package com.solvitro.plentytap.ui.home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvitro.plentytap.data.repo.TrackerRepository
import com.solvitro.plentytap.data.repo.TrackerState
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val repository: TrackerRepository,
) : ViewModel() {

    /**
     * The null initial value means "not loaded yet", as distinct from an empty list. The upstream
     * stays active for 5 seconds after the last collector leaves, so a quick resubscribe reuses
     * it.
     */
    val states: StateFlow<List<TrackerState>?> = repository.observeAllStates()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = null,
        )

    /** Consume one from the tracker. */
    fun consume(trackerId: Long) =
        viewModelScope.launch {
            // Each action runs in viewModelScope and is cancelled if the ViewModel is cleared
            // mid-write.
            repository.consumeOne(trackerId)
        }

    /** Record [units] for the tracker. */
    fun record(trackerId: Long, units: Long) =
        viewModelScope.launch {
            repository.record(trackerId, units)
        }

    /** Undo the tracker's last entry. */
    fun undo(trackerId: Long) =
        viewModelScope.launch {
            repository.undoLast(trackerId)
        }

    /** Redeem on the tracker. */
    fun redeem(trackerId: Long) =
        viewModelScope.launch {
            repository.redeem(trackerId)
        }

    /** Persist a new manual order of tracker ids from a long-press drag-to-reorder. */
    fun reorder(orderedIds: List<Long>) =
        viewModelScope.launch {
            // The list is sent as given; the repository owns its interpretation.
            repository.reorder(orderedIds)
        }
}
