/*
 * Unit-tests the rules EditorForm applies without any UI: parsing money per icon, what blocks
 * Save, how the period anchor is chosen for a given day, and when the form counts as a reward.
 */
package com.solvitro.plentytap.ui.editor

import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Month
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The form rules behind Save: amounts, money per icon and the period anchor. */
class EditorRulesTest {
    /**
     * A fixed Tuesday keeps the anchor results independent of the real date.
     */
    private val today = LocalDate.parse("2026-03-10") // a Tuesday

    @Test fun moneyPerIconParsesCommaOrDotAndRejectsTheRest() {
        val money = EditorForm(name = "Lunch", unit = TrackerUnit.MONEY)
        // Blanks are trimmed and a comma reads as a decimal point: 2,50 becomes 250.
        assertEquals(250L, money.copy(moneyPerIcon = " 2,50 ").moneyMinor())
        // A third decimal place is rounded: 250.5 becomes 251.
        assertEquals(251L, money.copy(moneyPerIcon = "2.505").moneyMinor())
        listOf("", "0", "-1", "abc").forEach { assertFalse(it, money.copy(moneyPerIcon = it).canSave) }
        // Text that does not parse shows an error while an empty field does not, though neither
        // can be saved.
        assertTrue(money.copy(moneyPerIcon = "abc").showMoneyError)
        assertFalse(money.copy(moneyPerIcon = "").showMoneyError)
        assertNull("only MONEY stores a value", money.copy(unit = TrackerUnit.COUNT, moneyPerIcon = "2").moneyMinor())
        assertFalse(EditorForm(name = "  ").canSave)
    }

    @Test fun anchorIsTheLatestPeriodStartNotAfterToday() {
        // The Thursday on or before Tuesday 10 March is 5 March. With Tuesday as the start day,
        // the anchor is today.
        assertEquals(LocalDate.parse("2026-03-05"), EditorForm(period = PeriodType.WEEK, weekStart = DayOfWeek.THURSDAY).anchorDate(today))
        assertEquals(today, EditorForm(period = PeriodType.WEEK, weekStart = DayOfWeek.TUESDAY).anchorDate(today))
        // 31 March is after today and February has no 31st, so the latest start is 31 January.
        assertEquals(LocalDate.parse("2026-01-31"), EditorForm(period = PeriodType.MONTH, monthStartDay = 31).anchorDate(today))
        // 1 July 2026 is still ahead, so the current year began on 1 July 2025.
        assertEquals(LocalDate.parse("2025-07-01"), EditorForm(period = PeriodType.YEAR, yearStartMonth = Month.JULY).anchorDate(today))
        val loaded = EditorForm(period = PeriodType.DAY, loadedAnchor = LocalDate.parse("2026-01-01"))
        // A loaded anchor is kept until the anchor is touched; after that it is computed for
        // today.
        assertEquals(LocalDate.parse("2026-01-01"), loaded.effectiveAnchor(today))
        assertEquals(today, loaded.copy(anchorTouched = true).effectiveAnchor(today))
    }

    @Test fun onlyAnEarnTrackerWithARewardNameIsAReward() {
        assertTrue(EditorForm(direction = Direction.EARN, rewardName = "Cake").isReward)
        assertFalse(EditorForm(direction = Direction.BURN, rewardName = "Cake").isReward)
        // A blank reward name does not make an earn tracker a reward.
        assertFalse(EditorForm(direction = Direction.EARN, rewardName = " ").isReward)
    }
}
