package com.solvitro.plentytap.data.prefs

/** Light or dark theme: follow the system, or force one. */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
