/*
 * Checks the fixed-point arithmetic of TrackerState and the tracker extensions it relies on. Each
 * icon is worth a number of units, and carry, quota, progress and redemption cost are all compared
 * in those units. Every case builds a tracker with the shared helper, wraps it in a state for one
 * fixed week and asserts the derived values.
 */
package com.solvitro.plentytap.data.repo

import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.core.time.PeriodRange
import com.solvitro.plentytap.data.model.isBanked
import com.solvitro.plentytap.data.model.rolloverCapUnits
import com.solvitro.plentytap.tracker
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Fixed-point units and the state rules the home, detail and watch show. */
class TrackerStateTest {
    /**
     * 2 March 2026 is a Monday, so the week below starts on that weekday.
     */
    private val monday = LocalDate.parse("2026-03-02")
    /**
     * One week from that Monday; every state in this class uses this range.
     */
    private val week = PeriodRange(monday, monday.plusWeeks(1))

    @Test fun unitsPerIconFollowTheUnit() {
        val money = tracker("Lunch", monday, unit = TrackerUnit.MONEY, unitValueMinor = 250, quota = 4, rolloverCap = 2)
        // A money icon is worth its minor-unit value, here 250. With no value it falls back to 1,
        // and a count icon is 1,000 units.
        assertEquals(250L, TrackerState(money, week, 0, 0).unitsPerIcon)
        assertEquals(1L, TrackerState(money.copy(unitValueMinor = null), week, 0, 0).unitsPerIcon)
        // The rollover cap in units is the cap times the icon value: 2 × 250 = 500.
        assertEquals(500L, money.rolloverCapUnits)
        assertEquals(1_000L, TrackerState(money.copy(unit = TrackerUnit.COUNT), week, 0, 0).unitsPerIcon)
        assertNull(money.copy(rolloverCap = null).rolloverCapUnits)
    }

    @Test fun carryWidensABurnQuotaAndAddsToEarnProgress() {
        val burn = TrackerState(tracker("Tea", monday, quota = 10), week, carriedIn = 3_000, used = 14_000)
        // A burn quota of 10 icons is 10,000 units, and the 3,000 carried in widens it to 13,000.
        // So 14,000 used overflows by 1,000 and leaves 0.
        assertEquals(13_000L, burn.effectiveQuota)
        assertTrue(burn.isOverBudget)
        assertEquals(1_000L, burn.overflow)
        assertEquals(0L, burn.remaining)
        val earn = TrackerState(tracker("Runs", monday, Direction.EARN, quota = 10), week, carriedIn = 3_000, used = 8_000)
        // For earn, carry adds to progress instead: 8,000 + 3,000 = 11,000, which meets the 10,000
        // goal.
        assertEquals(11_000L, earn.progress)
        assertTrue(earn.isGoalMet)
        assertFalse(earn.isOverBudget)
        assertFalse(earn.tracker.isBanked)
    }

    @Test fun aRewardRedeemsWhenAffordableAndNotSpentToday() {
        val reward = tracker("Saving", monday, Direction.EARN, quota = 2, rewardName = "Cake", redeemLimitPerDay = 1)
        // A quota of 2 costs 2,000 units, so 1,999 is one unit short.
        assertFalse(TrackerState(reward, week, 0, 1_999).canRedeem)
        assertTrue(TrackerState(reward, week, 0, 2_000).canRedeem)
        val spent = TrackerState(reward, week, 0, 2_000, redeemedThisPeriod = 1, redeemedToday = 1)
        assertFalse(spent.canRedeem)
        // The limit is one a day and one was redeemed today, so redeeming waits for tomorrow even
        // though 2,000 is earned.
        assertTrue(spent.redeemBlockedUntilTomorrow)
        assertTrue("no daily limit", TrackerState(reward.copy(redeemLimitPerDay = null), week, 0, 2_000, redeemedToday = 5).canRedeem)
        assertFalse("a zero quota is never affordable", TrackerState(reward.copy(quota = 0), week, 0, 5_000).canRedeem)
    }
}
