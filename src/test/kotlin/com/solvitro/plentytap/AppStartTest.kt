/*
 * Launches MainActivity under the real PlentyTapApplication, waits for the tracker seeded off the
 * main thread, checks that none of it is used yet, and saves a screenshot.
 */
package com.solvitro.plentytap

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The start: the launcher's MainActivity on the real application shows the seeded tracker. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun firstLaunchShowsTheSeededTracker() {
        compose.awaitSeeded()
        // On first launch nothing is used, so all 8 icons are left.
        compose.onNodeWithText("8 of 8 left").assertExists()
        compose.saveScreenshot("home")
    }
}
