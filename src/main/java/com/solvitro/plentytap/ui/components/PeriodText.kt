package com.solvitro.plentytap.ui.components

import com.solvitro.plentytap.core.model.PeriodType

/** Capitalised adjective for a period, such as "Daily". */
val PeriodType.adjective: String
    get() = when (this) {
        // Exhaustive when: a new PeriodType needs a branch here and in noun.
        PeriodType.DAY -> "Daily"
        PeriodType.WEEK -> "Weekly"
        PeriodType.MONTH -> "Monthly"
        PeriodType.YEAR -> "Yearly"
    }

/** Lower-case noun for a period, such as "day". */
val PeriodType.noun: String
    get() = when (this) {
        PeriodType.DAY -> "day"
        PeriodType.WEEK -> "week"
        PeriodType.MONTH -> "month"
        PeriodType.YEAR -> "year"
    }
