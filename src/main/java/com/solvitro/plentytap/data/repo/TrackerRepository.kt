package com.solvitro.plentytap.data.repo

import androidx.room.withTransaction
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.core.time.PeriodEngine
import com.solvitro.plentytap.core.time.PeriodRange
import com.solvitro.plentytap.core.time.Rollover
import com.solvitro.plentytap.data.db.EntryDao
import com.solvitro.plentytap.data.db.PeriodResultDao
import com.solvitro.plentytap.data.db.PlentyTapDatabase
import com.solvitro.plentytap.data.db.TrackerDao
import com.solvitro.plentytap.data.model.Entry
import com.solvitro.plentytap.data.model.EntryNote
import com.solvitro.plentytap.data.model.PeriodResult
import com.solvitro.plentytap.data.model.Tracker
import com.solvitro.plentytap.data.model.isBanked
import com.solvitro.plentytap.data.model.isReward
import com.solvitro.plentytap.data.model.quotaUnits
import com.solvitro.plentytap.data.model.rolloverCapUnits
import com.solvitro.plentytap.data.model.unitsPerIcon
import java.time.Clock
import java.time.Instant
import java.time.ZoneId
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf

/**
 * Repository for trackers, their entries and closed-period results. Entries are only ever
 * appended; period results are written lazily when elapsed periods get closed.
 */
@Singleton
class TrackerRepository @Inject constructor(
    private val database: PlentyTapDatabase,
    internal val trackerDao: TrackerDao,
    internal val entryDao: EntryDao,
    private val periodResultDao: PeriodResultDao,
    internal val clock: Clock,
) {

    // ---- Observation -------------------------------------------------------

    /** Active trackers. */
    fun observeTrackers(): Flow<List<Tracker>> = trackerDao.observeActive()

    /** Live state of every active tracker; re-subscribes when the tracker set changes. */
    fun observeAllStates(): Flow<List<TrackerState>> =
        observeTrackers().flatMapLatest { list ->
            if (list.isEmpty()) flowOf(emptyList())
            else combine(list.map { tracker -> observeState(tracker.id) }) { it.filterNotNull() }
        }

    /**
     * Live state for one tracker, recomputed when its entries in the current period change,
     * when the day rolls over and when the current period rolls over (see [periodBoundaries]).
     */
    fun observeState(trackerId: Long): Flow<TrackerState?> =
        trackerDao.observeById(trackerId).flatMapLatest { tracker ->
            if (tracker == null) {
                // A deleted tracker emits null, and observeAllStates filters it out.
                flowOf(null)
            } else {
                // ZoneId.of throws if the stored id is not a valid zone.
                val zone = ZoneId.of(tracker.zoneId)
                periodBoundaries(tracker, zone).flatMapLatest { range -> observeStateIn(tracker, zone, range) }
            }
        }

    /** Live state of [tracker] within [range], recomputed on entry writes and day rollover. */
    internal fun observeStateIn(tracker: Tracker, zone: ZoneId, range: PeriodRange): Flow<TrackerState> {
        val (from, to) = range.toInstants(zone)
        return combine(
            entryDao.observeSumBetween(tracker.id, from.toEpochMilli(), to.toEpochMilli()),
            dayRanges(zone),
        ) { _, _ -> currentState(tracker) }
    }

    /**
     * The current period's range for [tracker] in [zone], re-emitted once the period has
     * rolled over.
     */
    internal fun periodBoundaries(tracker: Tracker, zone: ZoneId): Flow<PeriodRange> =
        flow {
            while (true) {
                // The range is computed from the clock on every loop, so each emission reflects
                // the period current at that moment.
                val range = PeriodEngine.currentRange(tracker.period, tracker.anchorDate, zone, clock.instant())
                emit(range)
                val (_, end) = range.toInstants(zone)
                val wait = end.toEpochMilli() - clock.millis()
                // Sleeping one second past the exclusive end makes the next currentRange call land
                // in the following period, not the one just ended. When the end is already past,
                // only that second is waited, and the next loop emits the following range.
                delay(wait.coerceAtLeast(0) + 1_000)
            }
        }

    /**
     * Calendar-day window `[startOfDay, startOfNextDay)` for today in [zone], recomputed
     * and re-emitted when the day rolls over so watchers stay correct past midnight;
     * timezone-aware and DST-safe since it derives the span from the zoned date.
     */
    internal fun dayRanges(zone: ZoneId): Flow<Pair<Long, Long>> =
        flow {
            while (true) {
                val today = clock.instant().atZone(zone).toLocalDate()
                val startMs = today.atStartOfDay(zone).toInstant().toEpochMilli()
                val endMs = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()
                emit(startMs to endMs)
                val wait = endMs - clock.millis()
                // Same one-second margin as periodBoundaries, so the next date read falls on the
                // new day.
                delay(wait.coerceAtLeast(0) + 1_000)
            }
        }

    // ---- Recording ---------------------------------------------------------

    /** Registers one icon-tap (counts [Tracker.unitsPerIcon] units). */
    suspend fun consumeOne(trackerId: Long) {
        // An unknown id records nothing and raises no error.
        val tracker = trackerDao.getById(trackerId) ?: return
        record(trackerId, tracker.unitsPerIcon)
    }

    /** Appends an entry of [units]; zero is ignored. */
    suspend fun record(trackerId: Long, units: Long) {
        // Negative amounts pass through unchanged. Only zero is dropped.
        if (units == 0L) return
        entryDao.insert(Entry(trackerId = trackerId, occurredAt = clock.instant(), amount = units))
    }

    /**
     * Spends the reward: records a redeem entry of minus the effective quota.
     * Returns false when the tracker is missing, is not a reward, or its state does not
     * allow redeeming.
     */
    suspend fun redeem(trackerId: Long): Boolean {
        val tracker = trackerDao.getById(trackerId) ?: return false
        if (!tracker.isReward) return false
        // This call may also write period results for any elapsed periods before the check.
        val state = currentState(tracker)
        if (!state.canRedeem) return false
        entryDao.insert(
            Entry(
                trackerId = trackerId,
                occurredAt = clock.instant(),
                amount = -state.effectiveQuota,
                note = EntryNote.redeem(tracker.rewardName.orEmpty()),
            ),
        )
        return true
    }

    /**
     * Takes one ticket's worth ([Tracker.unitsPerIcon], capped at [balance]) back out of a
     * reward's bank by recording a "takeback" entry. Returns false when the tracker is not a
     * reward or there is nothing left to take.
     */
    private suspend fun takeBackFromBank(tracker: Tracker, balance: Long): Boolean {
        if (!tracker.isReward) return false
        // For example, with unitsPerIcon 4 and a balance of 3, only 3 is taken. A balance of zero
        // or below records nothing.
        val amount = minOf(tracker.unitsPerIcon, balance)
        if (amount <= 0) return false
        entryDao.insert(
            Entry(
                trackerId = tracker.id,
                occurredAt = clock.instant(),
                amount = -amount,
                note = "takeback",
            ),
        )
        return true
    }

    /** Redemption entries of [trackerId], at most [limit]. */
    fun observeRedemptions(trackerId: Long, limit: Int = 20): Flow<List<Entry>> =
        entryDao.observeRedemptions(trackerId, limit)

    fun observeRedemptionCount(trackerId: Long): Flow<Int> = entryDao.observeRedemptionCount(trackerId)

    /**
     * Reverses the latest positive entry of the current period with an offsetting undo entry,
     * unless that would drive the balance (carry into the period plus the period's entries)
     * below zero. When the period has no positive entry, a reward tracker gives back one
     * ticket's worth from its bank instead. Returns whether anything was recorded.
     */
    suspend fun undoLast(trackerId: Long): Boolean {
        val tracker = trackerDao.getById(trackerId) ?: return false
        val zone = ZoneId.of(tracker.zoneId)
        // As in currentState, this must run before carriedInFor, or the carry reads as zero.
        closeElapsedPeriods(tracker)
        val now = clock.instant()
        // Reading now once keeps the range, the balance and the lookup consistent with a single
        // instant.
        val range = PeriodEngine.currentRange(tracker.period, tracker.anchorDate, zone, now)
        val (from, to) = range.toInstants(zone)
        // Balance: carry into this period plus this period's entries.
        val carriedIn = carriedInFor(tracker, range)
        // The sum includes negative entries (redeems, undos, takebacks), so the balance already
        // reflects earlier reversals.
        val periodUsed = entryDao.sumBetween(trackerId, from.toEpochMilli(), to.toEpochMilli())
        val balance = carriedIn + periodUsed
        // With no positive entry this period, the fallback draws on the bank using the same
        // balance.
        val lastPositive = entryDao.lastPositiveBetween(trackerId, from.toEpochMilli(), to.toEpochMilli())
            ?: return takeBackFromBank(tracker, balance)
        // Never take back more than the balance holds.
        if (balance - lastPositive.amount < 0) return false
        entryDao.insert(
            Entry(
                trackerId = trackerId,
                occurredAt = lastPositive.occurredAt,
                amount = -lastPositive.amount,
                note = EntryNote.undo(lastPositive.id),
            ),
        )
        return true
    }

    private suspend fun currentState(tracker: Tracker): TrackerState {
        val zone = ZoneId.of(tracker.zoneId)
        // Must run before carriedInFor. Otherwise the result that ends where the current period
        // starts may not exist yet, and the carry would read as zero.
        closeElapsedPeriods(tracker)
        val range = PeriodEngine.currentRange(tracker.period, tracker.anchorDate, zone, clock.instant())
        val (from, to) = range.toInstants(zone)
        // Today's window is separate from the period window, so redemptionsToday counts only the
        // calendar day in the tracker's zone.
        val today = clock.instant().atZone(zone).toLocalDate()
        return TrackerState(
            tracker = tracker,
            range = range,
            carriedIn = carriedInFor(tracker, range),
            used = entryDao.sumBetween(tracker.id, from.toEpochMilli(), to.toEpochMilli()),
            redeemedThisPeriod = entryDao.redeemCountBetween(tracker.id, from.toEpochMilli(), to.toEpochMilli()),
            redeemedToday = entryDao.redeemCountBetween(
                tracker.id,
                today.atStartOfDay(zone).toInstant().toEpochMilli(),
                today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(),
            ),
        )
    }

    /**
     * Carry into [range]: the last closed result's carry-out, but only when that result ends
     * exactly where [range] starts; otherwise nothing is carried.
     */
    internal suspend fun carriedInFor(tracker: Tracker, range: PeriodRange): Long {
        val last = periodResultDao.lastClosed(tracker.id)
        // A gap between the last closed result and this range drops the carry. For example, a
        // result ending on the 8th seeds a range starting on the 8th, but not one starting on the
        // 15th.
        return if (last != null && last.periodEndExclusive == range.start) last.carriedOut else 0L
    }

    // ---- Reward units ------------------------------------------------------

    suspend fun retireRewardUnit() {
        trackerDao.retireRewardUnit()
    }

    // ---- Period rollover ---------------------------------------------------

    /** Closes every finished period across all active trackers. */
    suspend fun closeAllElapsedPeriods() {
        // Trackers are closed one after another, each reading its own last result.
        trackerDao.getActive().forEach { closeElapsedPeriods(it) }
    }

    /**
     * Closes every finished, not-yet-closed period for [tracker] and stores the results,
     * carrying over from the last closed period.
     */
    suspend fun closeElapsedPeriods(tracker: Tracker) {
        val zone = ZoneId.of(tracker.zoneId)
        val today = clock.instant().atZone(zone).toLocalDate()
        val lastClosed = periodResultDao.lastClosed(tracker.id)

        // Start past the last closed period, or at the period containing the first logged entry
        // (else the tracker's creation date) on the very first pass.
        val startDate = lastClosed?.periodEndExclusive ?: run {
            val firstEntry = entryDao.firstEntryMillis(tracker.id)?.let { Instant.ofEpochMilli(it) }
            val anchor = firstEntry ?: tracker.createdAt
            PeriodEngine.startOfPeriodContaining(anchor.atZone(zone).toLocalDate(), tracker.period, tracker.anchorDate)
        }

        // Only periods that have fully ended before today are returned. An empty list means there
        // is nothing new to close.
        val ranges = PeriodEngine.completedPeriodsSince(tracker.period, tracker.anchorDate, startDate, today)
        if (ranges.isEmpty()) return

        // This is one sum query per elapsed period, in the same order as ranges, which
        // Rollover.close pairs by index.
        val usedPerPeriod = ranges.map { range ->
            val (from, to) = range.toInstants(zone)
            entryDao.sumBetween(tracker.id, from.toEpochMilli(), to.toEpochMilli())
        }

        // The chain continues from the last stored carry-out. On the first pass it starts from
        // zero.
        val seedCarry = lastClosed?.carriedOut ?: 0L
        val results = Rollover.close(
            ranges = ranges,
            usedPerRange = usedPerPeriod,
            baseQuota = tracker.quotaUnits,
            direction = tracker.direction,
            rollover = tracker.rollover,
            rolloverCap = tracker.rolloverCapUnits,
            banked = tracker.isBanked,
            initialCarry = seedCarry,
        ).map {
            PeriodResult(
                trackerId = tracker.id,
                periodStart = it.range.start,
                periodEndExclusive = it.range.endExclusive,
                used = it.used,
                quota = it.effectiveQuota,
                carriedIn = it.carriedIn,
                carriedOut = it.carriedOut,
                met = it.met,
            )
        }
        periodResultDao.upsertAll(results)
    }

    // ---- History / streaks -------------------------------------------------

    fun observeHistory(trackerId: Long, limit: Int = 12): Flow<List<PeriodResult>> =
        periodResultDao.observeRecent(trackerId, limit)

    fun observeAllResults(trackerId: Long): Flow<List<PeriodResult>> =
        periodResultDao.observeAllForTracker(trackerId)

    /** Live tracker row (null once deleted). */
    fun observeTracker(trackerId: Long): Flow<Tracker?> = trackerDao.observeById(trackerId)

    /** One-shot tracker lookup. */
    suspend fun getTracker(trackerId: Long): Tracker? = trackerDao.getById(trackerId)

    suspend fun currentStreak(trackerId: Long): Int {
        val results = periodResultDao.allForTracker(trackerId)
        return Rollover.streak(results.map { it.met })
    }

    // ---- Tracker management ------------------------------------------------

    suspend fun upsert(tracker: Tracker): Long = trackerDao.upsert(tracker)

    /** Sort order for a new tracker. */
    suspend fun nextSortOrder(): Int = trackerDao.nextSortOrder()

    suspend fun reorder(orderedIds: List<Long>) {
        // An empty list skips opening a transaction.
        if (orderedIds.isEmpty()) return
        // Running inside one transaction means observers never see a half-applied order, and a
        // failure leaves the old order intact.
        database.withTransaction {
            // Each tracker takes its position in the list as its sort order.
            orderedIds.forEachIndexed { index, id -> trackerDao.updateSortOrder(id, index) }
        }
    }

    suspend fun archive(trackerId: Long) {
        trackerDao.archive(trackerId, clock.instant().toEpochMilli())
    }

    /** Creates a default tracker if the database has none yet. */
    suspend fun seedIfEmpty(zone: ZoneId) {
        // Any existing tracker row stops seeding, so this runs at most once per empty database.
        if (trackerDao.count() > 0) return
        val now = clock.instant()
        val today = now.atZone(zone).toLocalDate()
        trackerDao.upsert(
            Tracker(
                name = "Coffees",
                iconKey = "coffee",
                colorKey = "green",
                direction = Direction.BURN,
                unit = TrackerUnit.COUNT,
                quota = 8,
                period = PeriodType.WEEK,
                anchorDate = today,
                zoneId = zone.id,
                createdAt = now,
            ),
        )
    }
}
