/*
 * Test helpers: a clock the test moves by hand, and a builder for Tracker values whose defaults a
 * test can override.
 */
package com.solvitro.plentytap

import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.data.model.Tracker
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset

/** A clock the test moves by hand. */
class MutableClock(var now: Instant, private val zone: ZoneId = ZoneOffset.UTC) : Clock() {
    /**
     * Defaults to UTC, matching the "UTC" zoneId that tracker() uses by default.
     */
    override fun getZone(): ZoneId = zone
    /**
     * The copy starts at this clock's current instant but is a separate clock; later advance calls
     * on either one do not reach the other.
     */
    override fun withZone(zone: ZoneId): Clock = MutableClock(now, zone)
    override fun instant(): Instant = now
    /**
     * Time changes only through this call; between calls instant() keeps returning the same value.
     */
    fun advance(duration: Duration) { now += duration }
}

/** A tracker in UTC starting at [anchor], with the fields a test names. */
fun tracker(
    name: String,
    anchor: LocalDate,
    direction: Direction = Direction.BURN,
    unit: TrackerUnit = TrackerUnit.COUNT,
    quota: Int = 8,
    period: PeriodType = PeriodType.WEEK,
    unitValueMinor: Long? = null,
    rollover: Boolean = false,
    rolloverCap: Int? = null,
    rewardName: String? = null,
    redeemLimitPerDay: Int? = null,
    zoneId: String = "UTC",
) = Tracker(
    name = name, iconKey = "coffee", colorKey = "green", direction = direction, unit = unit, quota = quota,
    unitValueMinor = unitValueMinor, period = period, anchorDate = anchor, rollover = rollover,
    rolloverCap = rolloverCap, zoneId = zoneId, rewardName = rewardName, redeemLimitPerDay = redeemLimitPerDay,
    createdAt = anchor.atStartOfDay(ZoneId.of(zoneId)).toInstant(),
)
