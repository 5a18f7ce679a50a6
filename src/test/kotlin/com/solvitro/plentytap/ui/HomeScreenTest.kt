/*
 * Drives the home screen: tapping and long-pressing a tracker's pips, redeeming a reward up to its
 * daily limit, and reordering cards so the order persists across activity recreation. Pips are
 * found by content descriptions that give their position, the total and their state. Other checks
 * wait for visible text or poll the repository.
 */
package com.solvitro.plentytap.ui

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performCustomAccessibilityActionWithLabel
import androidx.compose.ui.test.performTouchInput
import com.solvitro.plentytap.MainActivity
import com.solvitro.plentytap.awaitData
import com.solvitro.plentytap.awaitSeeded
import com.solvitro.plentytap.awaitText
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.onAllNodesWithTextCount
import com.solvitro.plentytap.repository
import com.solvitro.plentytap.tracker
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 to 6 from the home screen that MainActivity shows. */
@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private val today = LocalDate.now(ZoneId.systemDefault())

    @Test fun tappingPipsRecordsAndUndoesOneIcon() {
        compose.awaitSeeded()
        // The seeded Coffees tracker starts with all 8 icons left in a weekly period.
        compose.onNodeWithText("8 of 8 left").assertExists()
        compose.onNodeWithText("Weekly", substring = true).assertExists()

        // Tapping an available pip uses one icon, and tapping that pip once it is used puts the
        // icon back.
        compose.onNodeWithContentDescription("1 of 8, available. Tap to use").performClick()
        compose.awaitText("7 of 8 left")
        compose.onNodeWithContentDescription("1 of 8, used. Tap to put it back").performClick()
        compose.awaitText("8 of 8 left")
    }

    @Test fun keypadRecordsATypedAmount() {
        compose.awaitSeeded()
        // A long press on a pip opens the keypad instead of recording.
        compose.onNodeWithContentDescription("3 of 8, available. Tap to use").performTouchInput { longClick() }
        compose.awaitText("Spend Coffees")
        val confirm = compose.onNode(hasText("Spend") and hasClickAction())
        // Spend stays disabled until a digit is typed.
        confirm.assertIsNotEnabled()
        compose.onNodeWithContentDescription("3").performClick()
        confirm.performClick()
        // Typing 3 spends three icons: 8 − 3 = 5 left.
        compose.awaitText("5 of 8 left")
    }

    @Test fun rewardRedeemsUntilTheDailyLimitIsSpent() {
        compose.awaitSeeded()
        val id = runBlocking {
            compose.repository.upsert(
                tracker("Saving", today, Direction.EARN, quota = 2, rewardName = "Cinema", redeemLimitPerDay = 1,
                    zoneId = ZoneId.systemDefault().id),
            ).also { compose.repository.record(it, 2_000) }
        }
        // 2,000 units meet the quota of 2, so the card offers Redeem.
        compose.awaitText("Redeem Cinema")
        compose.onNodeWithText("Redeem Cinema").performClick()
        compose.awaitText("Cashed in once", substring = true)
        // This records enough to redeem again, but the limit of one a day is spent, so the button
        // gives way to the tomorrow notice.
        runBlocking { compose.repository.record(id, 2_000) }
        compose.awaitText("Ready again tomorrow")
        assertEquals(0, compose.onAllNodesWithTextCount("Redeem Cinema"))
    }

    @Test fun aLargeQuotaCounterIsDisabledWhileReordering() {
        compose.awaitSeeded()
        runBlocking { compose.repository.upsert(tracker("Steps", today, quota = 100, zoneId = ZoneId.systemDefault().id).copy(sortOrder = -1)) }
        // A quota of 100 is shown as a count of icons left with a Use one button.
        compose.awaitText("100 left")
        // Long-pressing the card's name enters reorder mode.
        compose.onNodeWithText("Steps").performTouchInput { longClick() }
        compose.awaitText("Reordering")
        // While reordering, the Use one button is disabled.
        compose.onNode(hasText("Use one") and hasClickAction()).assertIsNotEnabled()
    }

    @OptIn(ExperimentalTestApi::class)
    @Test fun moveDownStoresTheNewOrderAcrossRecreation() {
        compose.awaitSeeded()
        // Sort order 1 makes Tea start below Coffees.
        runBlocking { compose.repository.upsert(tracker("Tea", today, zoneId = ZoneId.systemDefault().id).copy(sortOrder = 1)) }
        compose.awaitText("Tea")
        compose.onNodeWithText("Coffees").performTouchInput { longClick() }
        compose.awaitText("Reordering")
        // The move runs through the handle's custom accessibility action instead of a drag
        // gesture.
        compose.onNodeWithContentDescription("Move Coffees").performCustomAccessibilityActionWithLabel("Move down")
        compose.onNodeWithText("Done").performClick()
        // Polls the stored order until Done has saved it.
        compose.awaitData {
            runBlocking { compose.repository.observeTrackers().first().map { it.name } } == listOf("Tea", "Coffees")
        }

        // The home list keeps a drafted order while the same trackers re-emit, so the stored order
        // must reach the screen's model before the activity is recreated. That takes several hops
        // between the main looper and the database's threads: keep the main looper running.
        val settled = System.currentTimeMillis() + 2_000
        // awaitData keeps the main looper running while this wall-clock wait passes.
        compose.awaitData { System.currentTimeMillis() > settled }

        compose.activityRule.scenario.recreate()
        compose.awaitSeeded()
        // Top edge in root coordinates; a smaller value is higher on the screen.
        fun top(name: String) = compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top
        assertTrue(top("Tea") < top("Coffees"))
    }
}
