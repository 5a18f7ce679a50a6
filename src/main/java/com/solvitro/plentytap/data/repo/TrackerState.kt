package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.time.PeriodRange
import com.solvitro.plentytap.data.model.Tracker
import com.solvitro.plentytap.data.model.isBanked
import com.solvitro.plentytap.data.model.isReward
import com.solvitro.plentytap.data.model.quotaUnits
import com.solvitro.plentytap.data.model.unitsPerIcon

/**
 * A tracker's live state for display on the phone.
 *
 * Carry-over is applied by direction: a BURN tracker's quota grows by the carry-in while its
 * progress is `used` alone; an EARN tracker keeps its fixed quota and adds the carry-in to its
 * progress.
 *
 * Invariant: `remaining == max(0, effectiveQuota - progress)`.
 */
data class TrackerState(
    val tracker: Tracker,
    val range: PeriodRange,
    val carriedIn: Long,
    val used: Long,
    /** Redemptions performed THIS period (for a capped reward). */
    val redeemedThisPeriod: Int = 0,
    /** Redemptions performed TODAY (for a per-day cap, e.g. "once per day"). */
    val redeemedToday: Int = 0,
) {
    val unitsPerIcon get() = tracker.unitsPerIcon
    val isReward get() = tracker.isReward
    /** Whether the tracker is a banked one. */
    val banked get() = tracker.isBanked

    /** Fixed quota for the unit, plus carry for a BURN tracker. */
    val effectiveQuota: Long get() =
        if (tracker.direction == Direction.BURN) tracker.quotaUnits + carriedIn else tracker.quotaUnits

    /** This unit's progress — `used` alone for a BURN tracker, + carry otherwise. */
    val progress: Long get() = if (tracker.direction == Direction.BURN) used else carriedIn + used

    /** Segments left to fill (0 once the quota/goal is met). */
    val remaining: Long get() = (effectiveQuota - progress).coerceAtLeast(0)

    /**
     * Only a BURN tracker can be over budget; an EARN tracker past its goal just has overflow.
     */
    val isOverBudget: Boolean get() = tracker.direction == Direction.BURN && progress > effectiveQuota
    /**
     * Hitting the quota exactly counts as met either way. BURN quota 10, carry 3, used 12: quota
     * 13, met, 1 remaining. EARN quota 10, carry 3, used 8: progress 11, met.
     */
    val isGoalMet: Boolean get() = when (tracker.direction) {
        Direction.BURN -> progress <= effectiveQuota
        Direction.EARN -> progress >= effectiveQuota
    }

    /** Redemptions left TODAY under a per-day cap, or null when there's no daily cap. */
    val redeemsLeftToday: Int? get() =
        tracker.redeemLimitPerDay?.let { (it - redeemedToday).coerceAtLeast(0) }

    /** A reward whose target is covered this unit ([progress] ≥ [effectiveQuota]). */
    val rewardIsAffordable: Boolean
        get() = tracker.isReward && effectiveQuota > 0 && progress >= effectiveQuota

    /** Can the reward be redeemed right now: affordable and with uses left today. */
    val canRedeem: Boolean get() = rewardIsAffordable && (redeemsLeftToday ?: 1) > 0

    /**
     * Affordable, but the per-day cap is already spent — the redeem can't fire until tomorrow.
     */
    val redeemBlockedUntilTomorrow: Boolean
        get() = rewardIsAffordable && redeemsLeftToday == 0

    // ── Pip grid ───────────────
    val totalPips: Int get() =
        Math.ceil(effectiveQuota.toDouble() / unitsPerIcon).toInt().coerceAtLeast(0)
    /**
     * Fractional, so a partly filled pip can be drawn, and not capped at totalPips. Progress 5 at
     * 2 units per icon gives 2.5.
     */
    val filledPips: Float get() = progress.toFloat() / unitsPerIcon

    /** Amount past the quota. */
    val overflow: Long get() = (progress - effectiveQuota).coerceAtLeast(0)
}
