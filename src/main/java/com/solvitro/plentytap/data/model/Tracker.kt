package com.solvitro.plentytap.data.model

import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import java.time.Instant
import java.time.LocalDate

/**
 * Domain entity for a tracker.
 *
 * [rewardName] names the prize; [redeemLimitPerDay] limits redemptions per day.
 */
data class Tracker(
    val id: Long = 0L,
    val name: String,
    val iconKey: String,
    val colorKey: String,
    val direction: Direction,
    val unit: TrackerUnit,
    val quota: Int,
    /** Valor monetário por unidade, em menor denominação. */
    val unitValueMinor: Long? = null,
    val period: PeriodType,
    val anchorDate: LocalDate,
    val rollover: Boolean = false,
    val rolloverCap: Int? = null,
    val zoneId: String,
    /** Prize label. Null = not a reward. */
    val rewardName: String? = null,
    val redeemLimitPerDay: Int? = null,
    val sortOrder: Int = 0,
    val createdAt: Instant,
    /** Null = active; non-null = archived at this instant. */
    val archivedAt: Instant? = null,
)

/** An EARN tracker with a reward name is a reward that can be redeemed. */
val Tracker.isReward: Boolean get() = direction == Direction.EARN && !rewardName.isNullOrBlank()

/** A reward banks what it earns: every period carries its whole saved total forward. */
val Tracker.isBanked: Boolean get() = isReward

/** Fixed-point units per icon: unitValueMinor (at least 1) for MONEY, 1000 otherwise. */
val Tracker.unitsPerIcon: Long
    get() = if (unit == TrackerUnit.MONEY) (unitValueMinor ?: 1L).coerceAtLeast(1L) else 1000L

val Tracker.quotaUnits: Long get() = quota * unitsPerIcon

val Tracker.rolloverCapUnits: Long? get() = rolloverCap?.let { it * unitsPerIcon }
