package com.solvitro.plentytap.data.sync

import android.content.Context
import android.util.Log
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.solvitro.plentytap.data.repo.TrackerRepository
import com.solvitro.plentytap.data.repo.TrackerState
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Pushes a compact snapshot of the phone's trackers to the Wear OS watch over the Data Layer.
 *
 * The snapshot is written to a single Data Layer item `/plentytap/summary` (latest-state wins).
 *
 * Publishing is a **no-op when the Wearable API is unavailable** ([isAvailable]). Changes are
 * debounced, so rapid taps do not flood the Wearable API.
 */
@Singleton
class WearSyncPublisher @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: TrackerRepository,
) {
    private val dataClient by lazy { Wearable.getDataClient(context) }
    /**
     * Seeded from the clock so "seq" keeps rising across process restarts, provided the clock does
     * not go backwards.
     */
    private val sequence = AtomicLong(System.currentTimeMillis())

    /** Starts observing tracker changes and republishing the (de-duplicated, debounced) summary. */
    @OptIn(kotlinx.coroutines.FlowPreview::class)
    fun start(scope: CoroutineScope) {
        scope.launch {
            repository.observeAllStates()
                .map { states -> states.take(WearSync.MAX_TRACKERS).map { it.toSnapshot() } }
                .distinctUntilChanged()
                .debounce(DEBOUNCE_MILLIS)
                .collect { publish(it) }
        }
    }

    /** Forces an immediate publish of the current state. */
    suspend fun publishNow() {
        // Skips the debounce and de-duplication used by start.
        val states = repository.observeAllStates().first()
        publish(states.take(WearSync.MAX_TRACKERS).map { it.toSnapshot() })
    }

    internal suspend fun publish(snapshots: List<Snapshot>) {
        // When the API is unavailable the snapshot is dropped, not queued.
        if (!isAvailable()) return
        val request = PutDataMapRequest.create(WearSync.PATH_SUMMARY).apply {
            // A new "seq" on every put makes each item differ from the last, so the watch sees a
            // change even when the trackers are identical.
            dataMap.putLong(WearSync.KEY_SEQUENCE, sequence.incrementAndGet())
            dataMap.putDataMapArrayList(WearSync.KEY_TRACKERS, ArrayList(snapshots.map { it.toDataMap() }))
        }.asPutDataRequest().setUrgent()
        // Failures are logged, not thrown, so the collector in start keeps running after a failed
        // put.
        runCatching { dataClient.putDataItem(request).await() }
            .onFailure { Log.w(TAG, "Could not publish summary to the watch", it) }
    }

    /** True when the Wearable Data Layer API is available (publishing is a no-op otherwise). */
    private suspend fun isAvailable(): Boolean = runCatching {
        GoogleApiAvailability.getInstance()
            .checkApiAvailability(dataClient)
            .await()
    }.isSuccess

    /**
     * These keys must match the ones the watch reads.
     */
    private fun Snapshot.toDataMap() = DataMap().apply {
        putLong(WearSync.KEY_ID, id)
        putString(WearSync.KEY_NAME, name)
        putLong(WearSync.KEY_USED_UNITS, usedUnits)
        putLong(WearSync.KEY_QUOTA_UNITS, quotaUnits)
        putLong(WearSync.KEY_UNITS_PER_ICON, unitsPerIcon)
        putString(WearSync.KEY_DIRECTION, direction)
        putBoolean(WearSync.KEY_BANKED, banked)
        putString(WearSync.KEY_REWARD_NAME, rewardName)
        putInt(WearSync.KEY_REDEEMS_LEFT_TODAY, redeemsLeftToday)
        putInt(WearSync.KEY_REDEEMED_PERIOD, redeemedThisPeriod)
        putLong(WearSync.KEY_REDEEM_DAY, redeemDay)
        putString(WearSync.KEY_ICON, iconKey)
        putString(WearSync.KEY_COLOR, colorKey)
        putString(WearSync.KEY_PERIOD, period)
    }

    private companion object {
        const val TAG = "WearSyncPublisher"
        const val DEBOUNCE_MILLIS = 1_500L
    }
}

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
