package com.solvitro.plentytap.ui.detail

import com.solvitro.plentytap.data.model.Entry
import com.solvitro.plentytap.data.model.PeriodResult
import com.solvitro.plentytap.data.repo.TrackerState

/**
 * These defaults are what the screen shows until all four repository flows have emitted.
 */
data class DetailUiState(
    val state: TrackerState? = null,
    val history: List<PeriodResult> = emptyList(),
    val streak: Int = 0,
    val bestStreak: Int = 0,
    val periodsMet: Int = 0,
    val periodsClosed: Int = 0,
    val redemptions: List<Entry> = emptyList(),
    val redeemedCount: Int = 0,
)
