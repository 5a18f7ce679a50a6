package com.solvitro.plentytap.data.sync

/** One tracker's state as carried in a summary. */
internal data class Snapshot(
    val id: Long,
    val name: String,
    val usedUnits: Long,
    val quotaUnits: Long,
    val unitsPerIcon: Long,
    val direction: String,
    val banked: Boolean,
    val rewardName: String,
    val redeemsLeftToday: Int,
    val redeemedThisPeriod: Int,
    val redeemDay: Long,
    val iconKey: String,
    val colorKey: String,
    val period: String,
)
