package com.solvitro.plentytap.core.model

/** BURN spends an allowance each period; EARN earns towards a goal. */
enum class Direction { BURN, EARN }
