/*
 * Computes anchored day, week, month or year periods as half-open ranges. The start of the period
 * holding a date is found first, and the next start becomes its exclusive end, so consecutive
 * ranges share boundaries. Month and year starts reuse the anchor's day (and month), clamped to
 * short months.
 */
package com.solvitro.plentytap.core.time

import com.solvitro.plentytap.core.model.PeriodType
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId

/**
 * Pure period-range math.
 * All computations take "today" / instants from the caller.
 */
object PeriodEngine {

    /** The period containing [date] under [type] anchored at [anchor]. */
    fun rangeFor(date: LocalDate, type: PeriodType, anchor: LocalDate): PeriodRange {
        val start = startOfPeriodContaining(date, type, anchor)
        return PeriodRange(start, nextStart(start, type, anchor))
    }

    /** The period containing [now] in [zone]. */
    fun currentRange(
        type: PeriodType,
        anchor: LocalDate,
        zone: ZoneId,
        now: Instant,
    ): PeriodRange = rangeFor(now.atZone(zone).toLocalDate(), type, anchor)

    fun startOfPeriodContaining(date: LocalDate, type: PeriodType, anchor: LocalDate): LocalDate =
        when (type) {
            PeriodType.DAY -> date
            PeriodType.WEEK -> {
                val diff = date.toEpochDay() - anchor.toEpochDay()
                // floorMod keeps the offset in 0..6 even before the anchor: a diff of -3 gives 4,
                // stepping back to the prior anchored weekday.
                date.minusDays(Math.floorMod(diff, 7L))
            }
            PeriodType.MONTH -> {
                val ym = YearMonth.from(date)
                val thisStart = monthStart(ym, anchor.dayOfMonth)
                // A date before this month's clamped start belongs to last month's period: with
                // anchor day 31, April 10 falls before April 30, so the start is March 31.
                if (!date.isBefore(thisStart)) thisStart else monthStart(YearMonth.from(date).minusMonths(1), anchor.dayOfMonth)
            }
            PeriodType.YEAR -> {
                val thisStart = yearStart(date.year, anchor)
                if (!date.isBefore(thisStart)) thisStart else yearStart(date.year - 1, anchor)
            }
        }

    fun nextStart(start: LocalDate, type: PeriodType, anchor: LocalDate): LocalDate = when (type) {
        PeriodType.DAY -> start.plusDays(1)
        PeriodType.WEEK -> start.plusWeeks(1)
        // Clamping is recomputed from the anchor day each month, so a Feb 28 start under anchor
        // day 31 is followed by March 31.
        PeriodType.MONTH -> monthStart(YearMonth.from(start).plusMonths(1), anchor.dayOfMonth)
        PeriodType.YEAR -> yearStart(start.year + 1, anchor)
    }

    fun previousStart(start: LocalDate, type: PeriodType, anchor: LocalDate): LocalDate = when (type) {
        PeriodType.DAY -> start.minusDays(1)
        PeriodType.WEEK -> start.minusWeeks(1)
        PeriodType.MONTH -> monthStart(YearMonth.from(start).minusMonths(1), anchor.dayOfMonth)
        PeriodType.YEAR -> yearStart(start.year - 1, anchor)
    }

    /**
     * Every period whose end ≤ today, starting at [fromPeriodStart] (inclusive).
     * Bounded by [limit].
     */
    fun completedPeriodsSince(
        type: PeriodType,
        anchor: LocalDate,
        fromPeriodStart: LocalDate,
        today: LocalDate,
        limit: Int = 750,
    ): List<PeriodRange> {
        val result = ArrayList<PeriodRange>()
        var start = fromPeriodStart
        // At most limit ranges are returned; they match rangeFor only when fromPeriodStart is
        // itself a period start.
        while (result.size < limit) {
            val end = nextStart(start, type, anchor)
            // A period ending on today counts as completed; the one containing today never does.
            if (end.isAfter(today)) break
            result.add(PeriodRange(start, end))
            start = end
        }
        return result
    }

    /**
     * Anchor day 31 maps to April 30 and to February 28 or 29.
     */
    private fun monthStart(ym: YearMonth, anchorDay: Int): LocalDate =
        ym.atDay(minOf(anchorDay, ym.lengthOfMonth()))

    private fun yearStart(year: Int, anchor: LocalDate): LocalDate {
        val ym = YearMonth.of(year, anchor.month)
        return ym.atDay(minOf(anchor.dayOfMonth, ym.lengthOfMonth()))
    }
}
