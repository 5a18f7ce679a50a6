/*
 * Runs TrackerRepository on the app's Room database with a hand-moved clock that starts on a
 * Monday at 09:00 UTC, advancing it by a day or a week to cross period boundaries. Amounts are
 * checked in thousandths of an icon: one consumeOne adds 1000, and a quota of 8 reads as 8000.
 */
package com.solvitro.plentytap.data.repo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.solvitro.plentytap.MutableClock
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.data.db.PlentyTapDatabase
import com.solvitro.plentytap.di.AppModule
import com.solvitro.plentytap.tracker
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The repository's jobs on the kept Room implementation, opened the way the app opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackerRepositoryTest {
    // A Monday; weekly trackers below are anchored on it.
    private val monday = LocalDate.of(2026, 3, 2)
    /**
     * The repository reads all its time from this clock, so advancing it moves the repository into
     * later periods.
     */
    private val clock = MutableClock(monday.atTime(9, 0).toInstant(ZoneOffset.UTC))
    private lateinit var db: PlentyTapDatabase
    private lateinit var repo: TrackerRepository

    @Before fun open() {
        db = AppModule.provideDatabase(ApplicationProvider.getApplicationContext())
        repo = TrackerRepository(db, db.trackerDao(), db.entryDao(), db.periodResultDao(), clock)
    }

    @After fun close() = db.close()

    /**
     * Takes the current value of the state flow; the !! fails the test when no state exists for
     * the id.
     */
    private suspend fun state(id: Long) = repo.observeState(id).first()!!

    private fun nextWeek() = clock.advance(Duration.ofDays(7))

    @Test fun seedsOnceAndRecordsIconsAndCustomAmounts() = runBlocking {
        repo.seedIfEmpty(ZoneOffset.UTC)
        repo.seedIfEmpty(ZoneOffset.UTC)
        val seeded = repo.observeAllStates().first().single()
        assertEquals("Coffees", seeded.tracker.name)
        assertEquals(8_000L, seeded.remaining)

        repo.consumeOne(seeded.tracker.id)
        repo.record(seeded.tracker.id, 1_500)
        repo.record(seeded.tracker.id, 0)
        repo.consumeOne(9_999)
        // 1500 is a custom amount of one and a half icons. The zero record and the consumeOne on
        // the unknown id 9999 are expected to change nothing, so used is 1000 + 1500 = 2500 and
        // remaining is 8000 − 2500 = 5500.
        val after = state(seeded.tracker.id)
        assertEquals(2_500L, after.used)
        assertEquals(5_500L, after.remaining)
        assertEquals(listOf(seeded.tracker.id), repo.observeAllStates().first().map { it.tracker.id })
    }

    @Test fun undoReversesTheLastPositiveEntryOnce() = runBlocking {
        val id = repo.upsert(tracker("Tea", monday))
        repo.consumeOne(id)
        repo.record(id, 2_000)
        // Undo removes the newest entry first: the 2000 record, which leaves the 1000 from
        // consumeOne.
        assertTrue(repo.undoLast(id))
        assertEquals(1_000L, state(id).used)
        assertTrue(repo.undoLast(id))
        assertEquals(0L, state(id).used)
        // Nothing left to undo on a tracker that is not a reward.
        assertFalse(repo.undoLast(id))
    }

    @Test fun redeemSpendsAnAffordableRewardUpToTheDailyLimit() = runBlocking {
        val id = repo.upsert(
            tracker("Saving", monday, Direction.EARN, quota = 2, rewardName = "Cinema", redeemLimitPerDay = 1),
        )
        // Progress 0 is below the quota of 2, so nothing can be redeemed yet.
        assertFalse("not affordable yet", repo.redeem(id))
        repeat(2) { repo.consumeOne(id) }
        assertTrue(state(id).canRedeem)
        assertTrue(repo.redeem(id))
        assertEquals(0L, state(id).progress)
        assertEquals(1, state(id).redeemedToday)

        // The reward is affordable again, but the limit of one redeem per day is spent, so
        // redeeming stays blocked until the clock moves into the next day.
        repeat(2) { repo.consumeOne(id) }
        val spent = state(id)
        assertFalse(spent.canRedeem)
        assertTrue(spent.redeemBlockedUntilTomorrow)
        assertFalse(repo.redeem(id))

        clock.advance(Duration.ofDays(1))
        assertTrue(repo.redeem(id))
        assertEquals(2, repo.observeRedemptionCount(id).first())
        assertEquals("redeem:Cinema", repo.observeRedemptions(id).first().first().note)
        // A plain tracker is never redeemed.
        assertFalse(repo.redeem(repo.upsert(tracker("Tea", monday))))
    }

    @Test fun elapsedWeeksCloseWithRolloverCapAndStreak() = runBlocking {
        val plain = repo.upsert(tracker("Plain", monday, rollover = true))
        val capped = repo.upsert(tracker("Capped", monday, rollover = true, rolloverCap = 1))
        val noRollover = repo.upsert(tracker("Strict", monday))
        // Week 1: each tracker uses 5 of 8. Week 2: only Plain is used, 12 times. The second
        // advance moves the clock into week 3, which leaves two elapsed weeks to close.
        listOf(plain, capped, noRollover).forEach { id -> repeat(5) { repo.consumeOne(id) } }
        nextWeek()
        repeat(12) { repo.consumeOne(plain) }
        nextWeek()
        repo.closeAllElapsedPeriods()

        val plainHistory = repo.observeAllResults(plain).first()
        assertEquals(listOf(monday, monday.plusWeeks(1)), plainHistory.map { it.periodStart })
        // Week 1: 5 of 8 used, 3 left over. Week 2: quota 8 + 3 = 11, 12 used, missed.
        assertEquals(listOf(3_000L, 0L), plainHistory.map { it.carriedOut })
        assertEquals(listOf(8_000L, 11_000L), plainHistory.map { it.quota })
        assertEquals(listOf(true, false), plainHistory.map { it.met })
        assertEquals(0, repo.currentStreak(plain))

        // Capped has 3 left over in week 1 but carries only 1, so week 2's quota is 9000. With
        // nothing used, week 2 leaves 9 over, again capped to 1, so week 3 starts at 8000 + 1000 =
        // 9000. Both closed weeks were met, which gives a streak of 2.
        assertEquals(1_000L, repo.observeAllResults(capped).first().first().carriedOut)
        assertEquals(1_000L, state(capped).carriedIn)
        assertEquals(9_000L, state(capped).effectiveQuota)
        assertEquals(2, repo.currentStreak(capped))
        // Without rollover, the 3 icons left in week 1 are lost.
        assertEquals(0L, repo.observeAllResults(noRollover).first().first().carriedOut)
    }

    @Test fun aRewardBanksItsSavingsAndUndoTakesATicketBack() = runBlocking {
        val id = repo.upsert(tracker("Saving", monday, Direction.EARN, quota = 4, rewardName = "Trip"))
        repeat(3) { repo.consumeOne(id) }
        nextWeek()
        // closeAllElapsedPeriods is not called here, yet the test expects the elapsed week to be
        // closed by the time its results are read.
        val next = state(id)
        val closed = repo.observeAllResults(id).first().single()
        assertTrue("banked periods always count as met", closed.met)
        // 3 of 4 fell short of the goal, yet the period counts as met and all 3000 carries into
        // the next week as progress.
        assertEquals(3_000L, closed.carriedOut)
        assertEquals(3_000L, next.progress)
        assertEquals(1, repo.currentStreak(id))

        // No entry this period: undo takes one ticket out of the bank.
        assertTrue(repo.undoLast(id))
        assertEquals(2_000L, state(id).progress)
    }
}
