package com.solvitro.plentytap

import android.graphics.Bitmap
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.view.drawToBitmap
import com.solvitro.plentytap.data.repo.TrackerRepository
import java.io.File

fun ComposeTestRule.onAllNodesWithTextCount(text: String, substring: Boolean = false): Int =
    onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().size

/** The app's own repository singleton, as Hilt injected it into the application. */
val AndroidComposeTestRule<*, MainActivity>.repository: TrackerRepository
    get() = (activity.application as PlentyTapApplication).repository

/** Waits for the first launch's seeded tracker. */
fun AndroidComposeTestRule<*, MainActivity>.awaitSeeded() = awaitText("Coffees")

fun ComposeTestRule.awaitText(text: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithTextCount(text, substring) > 0 }

/** Saves what the activity shows as target/NAME.png, to look at. */
fun AndroidComposeTestRule<*, MainActivity>.saveScreenshot(name: String) {
    waitForIdle()
    File(System.getProperty("screenshot.dir", "target"), "$name.png").outputStream().use {
        activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}

/** Waits for data that the app writes off screen, keeping the main looper running meanwhile. */
fun ComposeTestRule.awaitData(condition: () -> Boolean) = waitUntil(10_000) {
    waitForIdle()
    condition()
}
