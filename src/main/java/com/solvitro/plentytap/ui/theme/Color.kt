package com.solvitro.plentytap.ui.theme

import androidx.compose.ui.graphics.Color

// The FALLBACK palette — used when dynamic colour is off or unavailable (below API 31).
// On API 31+ with dynamic colour the app uses the wallpaper's colours instead
// (see PlentyTapTheme).

val Live = Color(0xFF0E8F6E)      // primary / secondary (light)
/**
 * Live and LiveDark equal TrackerColor.GREEN, the default tracker accent. Change both together to
 * keep the fallback primary matching it.
 */
val LiveDark = Color(0xFF33C39A)  // primary / secondary on dark
val Spent = Color(0xFFBAC4C1)
val SpentDark = Color(0xFF3C4744)

// Destructive / "reset" affordance, adapted per mode.
val Flag = Color(0xFFA9491A)     // tertiary (light)
val FlagDark = Color(0xFFE2925C)

// Hard over-budget red.
val Over = Color(0xFFBE2A1B)
val OverDark = Color(0xFFEE5F4E)
