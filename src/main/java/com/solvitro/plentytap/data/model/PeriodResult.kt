package com.solvitro.plentytap.data.model

import java.time.LocalDate

/**
 * Result of evaluating one resolved period.
 */
data class PeriodResult(
    val trackerId: Long,
    val periodStart: LocalDate,
    /** Exclusive end: the period covers [periodStart, periodEndExclusive). */
    val periodEndExclusive: LocalDate,
    val used: Long,
    val quota: Long,
    val carriedIn: Long,
    val carriedOut: Long,
    val met: Boolean,
)
