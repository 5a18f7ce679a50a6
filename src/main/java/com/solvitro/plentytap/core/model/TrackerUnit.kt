package com.solvitro.plentytap.core.model

/** What one icon stands for: a plain count, or an amount of money (Tracker.unitValueMinor). */
enum class TrackerUnit { COUNT, MONEY }
