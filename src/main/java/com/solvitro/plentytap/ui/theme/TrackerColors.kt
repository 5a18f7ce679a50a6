package com.solvitro.plentytap.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * The tracker accent for the current theme brightness. Use this instead of mixing with
 * colorScheme.primary: on Android 12+ dynamic colour makes every choice resolve to the
 * wallpaper accent, so the per-tracker colour would not show.
 */
@Composable
fun accentFor(colorKey: String): Color {
    // Dark is judged from the applied surface's luminance, not isSystemInDarkTheme. It therefore
    // follows a darkTheme override or dynamic scheme; below 0.5 counts as dark.
    val onDarkGround = MaterialTheme.colorScheme.surface.luminance() < 0.5f
    return TrackerColor.fromKey(colorKey).resolve(onDarkGround)
}

/** Brightness-adaptive over-budget red. */
@Composable
fun overBudgetColor(): Color =
    if (MaterialTheme.colorScheme.surface.luminance() < 0.5f) OverDark else Over

/** Black or white content for readable text/glyphs on top of the given background. */
fun contentColorOn(background: Color): Color =
    if (background.luminance() > 0.45f) Color(0xFF10161A) else Color.White
