package com.solvitro.plentytap.core.model

/** Length of a tracker's period, anchored on a date (see PeriodEngine). */
enum class PeriodType { DAY, WEEK, MONTH, YEAR }
