/*
 * Checks the tracker detail screen through the whole activity. Trackers and entries are seeded
 * through the repository, a card is opened by tapping its name, and the texts derived from closed
 * periods or redemptions are asserted. The first test also follows Edit and Back to show that
 * navigation returns to the detail and then to home.
 */
package com.solvitro.plentytap.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.solvitro.plentytap.MainActivity
import com.solvitro.plentytap.awaitSeeded
import com.solvitro.plentytap.awaitText
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.data.model.Entry
import com.solvitro.plentytap.onAllNodesWithTextCount
import com.solvitro.plentytap.repository
import com.solvitro.plentytap.saveScreenshot
import com.solvitro.plentytap.tracker
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 7: a tapped card opens the tracker's detail. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    private val zone = ZoneId.systemDefault()
    /**
     * Trackers take this zone's id so that entry times and today's period agree.
     */
    private val today = LocalDate.now(zone)

    @Test fun closedWeeksGiveStreakBestAndHitRate() {
        compose.awaitSeeded()
        // Starting four weeks back gives four closed weekly periods before the current one.
        val start = today.minusWeeks(4)
        runBlocking {
            // Archived while its past entries go in, so no period closes before they are all there.
            val runs = tracker("Runs", start, Direction.EARN, quota = 2, zoneId = zone.id).copy(archivedAt = Instant.EPOCH)
            val id = compose.repository.upsert(runs)
            // Met, missed, met, met.
            listOf(2, 1, 2, 2).forEachIndexed { week, icons ->
                val at = start.plusWeeks(week.toLong()).atTime(12, 0).atZone(zone).toInstant()
                // Inserted straight into the DAO so the chosen time is kept; icons × 1,000 gives
                // the units.
                compose.repository.entryDao.insert(Entry(trackerId = id, occurredAt = at, amount = icons * 1_000L))
            }
            // The same id is reused, so this updates the stored tracker and unarchives it.
            compose.repository.upsert(runs.copy(id = id, archivedAt = null))
        }
        compose.awaitText("Runs")
        compose.onNodeWithText("Runs").performClick()
        compose.awaitText("Last 4 periods")
        // The current week has no entries yet.
        compose.onNodeWithText("0 of 2 earned this week").assertExists()
        // Three of the four closed weeks met the quota of 2, which gives 75%.
        compose.onNodeWithText("75%").assertExists()
        compose.onNodeWithText("of 4").assertExists()
        // The streak is the last two met weeks, and the best run is also 2.
        assertEquals("streak and best", 2, compose.onAllNodesWithTextCount("2"))
        compose.saveScreenshot("detail")

        compose.onNodeWithText("Edit").performClick()
        compose.awaitText("Edit tracker")
        compose.onNodeWithText("Back").performClick()
        compose.awaitText("Last 4 periods")
        // Back from the detail lands on home, where Settings is visible.
        compose.onNodeWithText("Back").performClick()
        compose.awaitText("Settings")
    }

    @Test fun aRewardShowsItsTilesAndRedemptionLog() {
        compose.awaitSeeded()
        val id = runBlocking {
            compose.repository.upsert(
                tracker("Saving", today, Direction.EARN, quota = 2, rewardName = "Cinema", zoneId = zone.id),
            ).also {
                // 3,000 recorded minus a 2,000-unit redemption leaves 1 icon toward the quota of
                // 2. The single redemption shows as "time".
                compose.repository.record(it, 3_000)
                compose.repository.redeem(it)
            }
        }
        compose.awaitText("Saving")
        compose.onNodeWithText("Saving").performClick()
        compose.awaitText("Redeemed")
        compose.onNodeWithText("1 of 2 towards Cinema").assertExists()
        compose.onNodeWithText("time").assertExists()
        compose.onNodeWithText("To go").assertExists()
        compose.onNodeWithText("Cinema").assertExists()
        assertEquals("no streak tiles", 0, compose.onAllNodesWithTextCount("Streak"))

        // The tile counts every redemption, not only the 20 that the log lists.
        runBlocking { repeat(20) { compose.repository.record(id, 2_000); compose.repository.redeem(id) } }
        compose.awaitText("21")
        compose.onNodeWithText("times").assertExists()
    }
}
