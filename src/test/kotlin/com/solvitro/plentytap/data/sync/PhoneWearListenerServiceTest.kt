/*
 * Drives the phone-side listener service with watch messages built by hand and checks what reaches
 * the repository. Each payload is a tracker id and a command id joined by a pipe, sent on a
 * consume, undo or redeem path. send runs the service on a worker thread while the main looper is
 * pumped, and state reads the tracker back afterwards. The last test also builds the snapshot the
 * phone publishes for the watch.
 */
package com.solvitro.plentytap.data.sync

import android.os.Looper
import com.google.android.gms.wearable.MessageEvent
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.tracker
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/** Job 13: commands from the watch, made by hand as the watch sends them. */
@RunWith(RobolectricTestRunner::class)
class PhoneWearListenerServiceTest {
    /**
     * Built and created through Robolectric, so the service's lifecycle has run before its
     * repository and publisher are used.
     */
    private val service = Robolectric.buildService(PhoneWearListenerService::class.java).create().get()
    private val repository = service.repository
    /**
     * The trackers below use the same system zone, so their current period contains this date.
     */
    private val today = LocalDate.now(ZoneId.systemDefault())

    /**
     * Runs [block] on a background thread, where the data layer calls the service, while the main
     * looper keeps running: Google Play services answers through it.
     */
    private fun offMain(block: () -> Unit) {
        val worker = thread(block = block)
        while (worker.isAlive) {
            // Running the tasks posted to the main looper lets the callbacks the worker waits on
            // complete. join(10) then waits at most 10 ms before checking again.
            shadowOf(Looper.getMainLooper()).idle()
            worker.join(10)
        }
    }

    private fun send(path: String, payload: String) = offMain {
        service.onMessageReceived(object : MessageEvent {
            override fun getPath() = path
            override fun getData() = payload.toByteArray()
            override fun getRequestId() = 1
            override fun getSourceNodeId() = "watch"
        })
    }

    /**
     * The first emission is the current state; the assertion fails if the tracker has none.
     */
    private fun state(id: Long) = runBlocking { repository.observeState(id).first()!! }

    @Test fun commandsApplyOnceAndBadOnesAreIgnored() {
        val id = runBlocking { repository.upsert(tracker("Tea", today, zoneId = ZoneId.systemDefault().id)) }
        // One consume records one icon, which is 1,000 units.
        send(WearSync.PATH_CONSUME, "$id|c1")
        assertEquals(1_000L, state(id).used)
        send(WearSync.PATH_CONSUME, "$id|c1")
        assertEquals("a repeated commandId is absorbed", 1_000L, state(id).used)
        // Three bad commands follow: an empty command id, a non-numeric tracker id and an unknown
        // path. None of them changes the count.
        send(WearSync.PATH_CONSUME, "$id|")
        send(WearSync.PATH_CONSUME, "tea|c2")
        send("/plentytap/reset", "$id|c3")
        assertEquals(1_000L, state(id).used)
        // Undo with a fresh command id removes the recorded icon.
        send(WearSync.PATH_UNDO, "$id|c4")
        assertEquals(0L, state(id).used)
    }

    @Test fun redeemFromTheWatch() {
        val id = runBlocking {
            repository.upsert(tracker("Saving", today, Direction.EARN, quota = 1, rewardName = "Cake", zoneId = ZoneId.systemDefault().id))
        }
        // One icon meets the quota of 1, so the redeem that follows is affordable.
        send(WearSync.PATH_CONSUME, "$id|a")
        send(WearSync.PATH_REDEEM, "$id|b")
        assertEquals(1, runBlocking { repository.observeRedemptionCount(id).first() })
    }

    /** Job 14: the summary a reward with a daily limit publishes; without Play services no put is made. */
    @Test fun snapshotOfARewardWithADailyLimit() {
        val id = runBlocking {
            repository.upsert(
                tracker("Saving", today, Direction.EARN, quota = 2, rewardName = "Cake", redeemLimitPerDay = 2,
                    zoneId = ZoneId.systemDefault().id),
            ).also { repository.record(it, 4_000); repository.redeem(it) }
        }
        // 4,000 recorded minus one 2,000-unit redemption leaves 2,000 used, and the daily limit of
        // 2 minus one redemption leaves 1. The icon and colour keys are not passed, so they come
        // from the tracker helper's defaults.
        val snapshot = state(id).toSnapshot()
        assertEquals(Snapshot(
            id = id, name = "Saving", usedUnits = 2_000, quotaUnits = 2_000, unitsPerIcon = 1_000, direction = "EARN",
            banked = true, rewardName = "Cake", redeemsLeftToday = 1, redeemedThisPeriod = 1,
            redeemDay = today.toEpochDay(), iconKey = "coffee", colorKey = "green", period = "WEEK",
        ), snapshot)
        // A tracker with no daily limit reports the unlimited marker instead of a count.
        assertEquals(WearSync.REDEEMS_UNLIMITED, runBlocking {
            state(repository.upsert(tracker("Tea", today, zoneId = ZoneId.systemDefault().id))).toSnapshot().redeemsLeftToday
        })
        // Google Play services is absent here: the availability check fails and publishing returns.
        offMain { runBlocking { service.publisher.publishNow() } }
    }
}
