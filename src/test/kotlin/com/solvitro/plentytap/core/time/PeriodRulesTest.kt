package com.solvitro.plentytap.core.time

import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The period and carry-over rules that rollover, streaks and history rest on. */
class PeriodRulesTest {
    private fun day(text: String) = LocalDate.parse(text)

    @Test fun rangesFollowTheAnchor() {
        // A Monday two days before a Wednesday anchor belongs to the week that began the Wednesday before.
        assertEquals(
            PeriodRange(day("2026-03-04"), day("2026-03-11")),
            PeriodEngine.rangeFor(day("2026-03-09"), PeriodType.WEEK, day("2026-03-11")),
        )
        // Day 31 clamps to the month's length without drifting afterwards.
        val feb = PeriodEngine.rangeFor(day("2028-03-05"), PeriodType.MONTH, day("2028-01-31"))
        assertEquals(PeriodRange(day("2028-02-29"), day("2028-03-31")), feb)
        // A Feb 29 anchor starts the year on Feb 28 in a common year.
        assertEquals(day("2027-02-28"), PeriodEngine.startOfPeriodContaining(day("2027-06-01"), PeriodType.YEAR, day("2024-02-29")))
        // A period ending today is complete; the one running is not.
        val done = PeriodEngine.completedPeriodsSince(PeriodType.DAY, day("2026-01-01"), day("2026-01-01"), day("2026-01-03"))
        assertEquals(listOf(day("2026-01-01"), day("2026-01-02")), done.map { it.start })
    }

    private fun weeks(n: Int) = (0 until n).map { PeriodRange(day("2026-03-02").plusWeeks(it.toLong()), day("2026-03-09").plusWeeks(it.toLong())) }

    @Test fun carryOverByDirection() {
        val burn = Rollover.close(weeks(2), listOf(8, 9), 10, Direction.BURN, rollover = true, rolloverCap = null)
        assertEquals(listOf(10L, 12L), burn.map { it.effectiveQuota })
        assertEquals(listOf(2L, 3L), burn.map { it.carriedOut })
        val earn = Rollover.close(weeks(2), listOf(13, 8), 10, Direction.EARN, rollover = true, rolloverCap = null)
        assertEquals(listOf(true, true), earn.map { it.met })
        assertEquals(listOf(3L, 1L), earn.map { it.carriedOut })
        val forfeited = Rollover.close(weeks(1), listOf(13), 10, Direction.EARN, rollover = false, rolloverCap = null)
        assertEquals(0L, forfeited.single().carriedOut)
        val capped = Rollover.close(weeks(1), listOf(2), 10, Direction.BURN, rollover = true, rolloverCap = 5)
        assertEquals(5L, capped.single().carriedOut)
    }

    @Test fun bankedGoalsAlwaysMeetAndCarryTheirTotal() {
        val banked = Rollover.close(weeks(3), listOf(4, 0, 2), 10, Direction.EARN, rollover = false, rolloverCap = 9, banked = true, initialCarry = 3)
        assertEquals(listOf(true, true, true), banked.map { it.met })
        assertEquals(listOf(7L, 7L, 9L), banked.map { it.carriedOut })
        assertThrows(IllegalArgumentException::class.java) {
            Rollover.close(weeks(2), listOf(1), 10, Direction.EARN, rollover = false, rolloverCap = null)
        }
    }

    @Test fun streakCountsBackToTheNewestMiss() {
        assertEquals(2, Rollover.streak(listOf(true, false, true, true)))
        assertEquals(0, Rollover.streak(listOf(true, false)))
        assertEquals(0, Rollover.streak(emptyList()))
    }
}
