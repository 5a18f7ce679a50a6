package com.solvitro.plentytap.core.time

/**
 * The outcome of one period, as the rollover engine leaves it.
 */
data class PeriodOutcome(
    val range: PeriodRange,
    val used: Long,
    val effectiveQuota: Long,
    val carriedIn: Long,
    val carriedOut: Long,
    val met: Boolean,
)
