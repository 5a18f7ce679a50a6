/*
 * Exercises the tracker editor end to end. It covers a new tracker typed into the form, validation
 * that disables Save, an edit made through the view model before its tracker loads, and the anchor
 * rules when a tracker is renamed, switched to monthly and archived. Results are read back from
 * the repository's tracker list as well as from the screen.
 */
package com.solvitro.plentytap.ui

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.SavedStateHandle
import com.solvitro.plentytap.MainActivity
import com.solvitro.plentytap.awaitData
import com.solvitro.plentytap.awaitSeeded
import com.solvitro.plentytap.awaitText
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.onAllNodesWithTextCount
import com.solvitro.plentytap.repository
import com.solvitro.plentytap.tracker
import com.solvitro.plentytap.ui.editor.EditorForm
import com.solvitro.plentytap.ui.editor.EditorOutcome
import com.solvitro.plentytap.ui.editor.EditorViewModel
import com.solvitro.plentytap.ui.editor.anchorDate
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 8, 9 and 10: create, edit and archive a tracker. */
@RunWith(RobolectricTestRunner::class)
class EditorScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private val zone = ZoneId.systemDefault()
    private val today = LocalDate.now(zone)

    /**
     * Matches only the clickable node with this text and scrolls it into view first, so a label
     * with the same text is not clicked.
     */
    private fun click(text: String) = compose.onNode(hasText(text) and hasClickAction()).performScrollTo().performClick()

    /**
     * singleOrNull gives null when no tracker, or more than one, has the name.
     */
    private fun storedOrNull(name: String) =
        runBlocking { compose.repository.observeTrackers().first().singleOrNull { it.name == name } }

    /**
     * Fails the test unless exactly one tracker has the name.
     */
    private fun stored(name: String) = storedOrNull(name)!!

    @Test fun createsAMonthlyMoneyTracker() {
        compose.awaitSeeded()
        compose.onNodeWithContentDescription("New tracker").performClick()
        compose.awaitText("New tracker")
        compose.onNodeWithText("Name").performTextInput("Lunch")
        click("Money")
        // "2,50" with a comma is stored as 250 minor units.
        compose.onNodeWithText("Money per icon").performTextInput("2,50")
        click("Monthly")
        // Picks 15 as the month's start day, which becomes the anchor's day of month.
        click("15")
        click("Save")

        // The seeded tracker and the new one both show 8 of 8 left, so waiting for two matches
        // waits for the new card.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("8 of 8 left", substring = true) == 2 }
        // 8 icons × 2.50 gives the $20.00 shown on the new card.
        compose.onNodeWithText("8 of 8 left  ·  $20.00").assertExists()
        val lunch = stored("Lunch")
        assertEquals(250L, lunch.unitValueMinor)
        assertEquals(PeriodType.MONTH, lunch.period)
        assertEquals(15, lunch.anchorDate.dayOfMonth)
    }

    @Test fun aBlankNameOrBadAmountBlocksSave() {
        compose.awaitSeeded()
        compose.onNodeWithContentDescription("New tracker").performClick()
        compose.awaitText("New tracker")
        val save = compose.onNode(hasText("Save") and hasClickAction())
        // With the name still empty, Save starts disabled.
        save.assertIsNotEnabled()
        compose.onNodeWithText("Name").performTextInput("x")
        save.assertIsEnabled()
        compose.onNodeWithText("Name").performTextClearance()
        // Clearing the name after typing shows the error and disables Save again.
        compose.onNodeWithText("Give it a name").assertExists()
        save.assertIsNotEnabled()

        compose.onNodeWithText("Name").performTextInput("Lunch")
        click("Money")
        compose.onNodeWithText("Money per icon").performTextInput("abc")
        // A money amount that does not parse shows its error and keeps Save off.
        compose.onNodeWithText("Enter an amount above 0").assertExists()
        save.assertIsNotEnabled()
    }

    @Test fun anEditMadeBeforeTheTrackerLoadsSavesOverThatTracker() {
        compose.awaitSeeded()
        val id = runBlocking { compose.repository.upsert(tracker("Tea", today, zoneId = zone.id)) }
        // The tracker id in the saved state makes this an edit of Tea, and setName runs before
        // that tracker has loaded.
        val editor = EditorViewModel(compose.repository, Clock.systemDefaultZone(), SavedStateHandle(mapOf("trackerId" to id)))
        editor.setName("Green tea")
        // save is called only after loading is over.
        compose.awaitData { !editor.form.value.loading }
        editor.save()
        compose.awaitData { editor.outcome.value == EditorOutcome.SAVED }
        // Only Coffees and Green tea remain. So the early rename was kept and saved over Tea, not
        // lost and not added as a new tracker.
        assertEquals(listOf("Coffees", "Green tea"), runBlocking { compose.repository.observeTrackers().first().map { it.name } })
    }

    @Test fun editKeepsTheAnchorUnlessThePeriodChangesThenArchives() {
        compose.awaitSeeded()
        // A past anchor, so the test can check that a rename keeps it.
        val anchor = today.minusDays(3)
        runBlocking { compose.repository.upsert(tracker("Tea", anchor, zoneId = zone.id)) }
        compose.awaitText("Tea")
        compose.onNodeWithText("Tea").performClick()
        compose.awaitText("Edit")
        compose.onNodeWithText("Edit").performClick()
        compose.awaitText("Edit tracker")
        compose.awaitText("Tea")
        // Clears the field that shows Tea; after that it is found by its Name label.
        compose.onNodeWithText("Tea").performTextClearance()
        compose.onNodeWithText("Name").performTextInput("Green tea")
        click("Save")
        compose.awaitData { storedOrNull("Green tea") != null }
        compose.awaitText("History")
        // Changing only the name keeps the stored anchor.
        assertEquals(anchor, stored("Green tea").anchorDate)

        compose.onNodeWithText("Edit").performClick()
        compose.awaitText("Edit tracker")
        click("Monthly")
        click("Save")
        compose.awaitData { stored("Green tea").period == PeriodType.MONTH }
        // Switching to monthly recomputes the anchor, with the old anchor's day as the month
        // start, the same way the form computes it for today.
        assertEquals(EditorForm(period = PeriodType.MONTH, monthStartDay = anchor.dayOfMonth).anchorDate(today), stored("Green tea").anchorDate)

        compose.onNodeWithText("Edit").performClick()
        compose.awaitText("Edit tracker")
        click("Archive")
        compose.awaitText("Settings")
        // Archive returns home, and waiting until no node shows the name confirms that the card
        // has gone.
        compose.waitUntil(10_000) { compose.onAllNodesWithTextCount("Green tea") == 0 }
        // The archived tracker no longer appears in observeTrackers.
        assertEquals(listOf("Coffees"), runBlocking { compose.repository.observeTrackers().first().map { it.name } })
    }
}
