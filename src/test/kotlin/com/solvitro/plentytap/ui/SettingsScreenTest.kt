/*
 * Checks that the theme chosen in Settings colours the app and outlives both activity recreation
 * and a fresh preferences object. Brightness is judged from one pixel of the drawn window, and
 * every choice is made through the Settings screen.
 */
package com.solvitro.plentytap.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.drawToBitmap
import com.solvitro.plentytap.MainActivity
import com.solvitro.plentytap.awaitSeeded
import com.solvitro.plentytap.awaitText
import com.solvitro.plentytap.data.prefs.AppPreferences
import com.solvitro.plentytap.data.prefs.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 11: theme mode and dynamic colour, applied to the whole app and kept. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for idle so the latest theme is drawn, renders the decor view, and samples the middle
     * column 4 px above the bottom. Luminance runs from 0 for black to 1 for white.
     */
    private fun backgroundLuminance(): Float {
        compose.waitForIdle()
        val bitmap = compose.activity.window.decorView.drawToBitmap()
        return Color(bitmap.getPixel(bitmap.width / 2, bitmap.height - 4)).luminance()
    }

    @Test fun darkModeAndDynamicColourApplyAndSurviveRecreation() {
        compose.awaitSeeded()
        assertTrue("light by default", backgroundLuminance() > 0.5f)
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Dark").performClick()
        // The one toggleable node is dynamic colour. A single click turns it off, as asserted
        // after recreation.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Back").performClick()
        compose.awaitText("Coffees")
        assertTrue("dark home", backgroundLuminance() < 0.5f)

        // Recreating the activity makes the theme come from what was kept, not from the previous
        // instance's composition.
        compose.activityRule.scenario.recreate()
        compose.awaitSeeded()
        assertTrue("still dark", backgroundLuminance() < 0.5f)
        compose.onNodeWithText("Settings").performClick()
        compose.onNodeWithText("Dark").assertIsSelected()
        compose.onNode(isToggleable()).assertIsOff()

        // A second AppPreferences built from the application context must report the same choices.
        val restarted = AppPreferences(compose.activity.applicationContext)
        assertEquals(ThemeMode.DARK, restarted.themeMode.value)
        assertFalse(restarted.dynamicColor.value)
    }
}
