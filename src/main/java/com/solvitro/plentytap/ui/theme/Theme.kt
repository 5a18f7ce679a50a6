/*
 * Picks the Material colour scheme and wraps content in MaterialTheme. Wallpaper-based dynamic
 * schemes apply when requested on API 31 or newer. Otherwise, the fixed Live/Flag palettes apply,
 * chosen by darkTheme.
 */
package com.solvitro.plentytap.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val LightColors = lightColorScheme(
    primary = Live,
    secondary = Live,
    tertiary = Flag,
)

private val DarkColors = darkColorScheme(
    primary = LiveDark,
    secondary = LiveDark,
    tertiary = FlagDark,
)

/**
 * App theme.
 * - Android 12+ (API 31) with dynamic colour: Material You — the accent follows the wallpaper.
 * - Otherwise: the brand palette fallback.
 */
@Composable
fun PlentyTapTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    val colorScheme = when {
        // Both conditions must hold because the dynamic scheme functions exist only from API 31.
        // If dynamicColor is false or the device is older, the fixed palettes are used.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColors
        else -> LightColors
    }

    MaterialTheme(
        colorScheme = colorScheme,
        content = content,
    )
}
