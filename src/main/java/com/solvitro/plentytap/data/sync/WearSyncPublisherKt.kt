@file:JvmName("WearSyncPublisherKt")

package com.solvitro.plentytap.data.sync

import com.solvitro.plentytap.data.repo.TrackerState
import java.time.LocalDate
import java.time.ZoneId

/** Maps a domain [TrackerState] to the compact watch [Snapshot]. */
internal fun TrackerState.toSnapshot() = Snapshot(
    id = tracker.id,
    name = tracker.name,
    usedUnits = progress,
    quotaUnits = effectiveQuota,
    unitsPerIcon = unitsPerIcon,
    direction = tracker.direction.name,
    banked = banked,
    rewardName = tracker.rewardName ?: "",
    redeemsLeftToday = redeemsLeftToday ?: WearSync.REDEEMS_UNLIMITED,
    redeemedThisPeriod = redeemedThisPeriod,
    redeemDay = if (redeemsLeftToday == null) 0L
    else LocalDate.now(ZoneId.of(tracker.zoneId)).toEpochDay(),
    iconKey = tracker.iconKey,
    colorKey = tracker.colorKey,
    period = tracker.period.name,
)
