package com.solvitro.plentytap.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The user-chosen tracker accent, looked up by [key].
 *
 * Light/dark variants are tuned so the colour reads against light and dark
 * surfaces — see [accentFor].
 */
enum class TrackerColor(val key: String, val label: String, private val light: Color, private val dark: Color) {
    /**
     * key is the stored identifier, so renaming one makes saved values fall back to DEFAULT. Each
     * dark variant is a lighter shade, for dark surfaces.
     */
    GREEN("green", "Green", Color(0xFF0E8F6E), Color(0xFF33C39A)),
    TEAL("teal", "Teal", Color(0xFF0F7C8C), Color(0xFF4FBECE)),
    BLUE("blue", "Blue", Color(0xFF2A5FA8), Color(0xFF7BA9E8)),
    VIOLET("violet", "Violet", Color(0xFF6B47A6), Color(0xFFB196E4)),
    ROSE("rose", "Rose", Color(0xFFAC3A62), Color(0xFFE98BAD)),
    CLAY("clay", "Clay", Color(0xFFA9491A), Color(0xFFE2925C)),
    AMBER("amber", "Amber", Color(0xFF8E6410), Color(0xFFDCAC52)),
    SLATE("slate", "Slate", Color(0xFF4A5A66), Color(0xFF9AACB8));

    /** The accent to use for this colour given the current theme brightness. */
    fun resolve(dark: Boolean): Color = if (dark) this.dark else light

    companion object {
        val DEFAULT = GREEN

        /**
         * An unknown or empty key returns DEFAULT instead of failing.
         */
        fun fromKey(key: String): TrackerColor =
            entries.firstOrNull { it.key == key } ?: DEFAULT
    }
}
