package com.solvitro.plentytap.core.time

import com.solvitro.plentytap.core.model.Direction

/**
 * Sequential period settlement.
 *
 * BURN (limits): effective quota = base + carried in; met iff
 * used ≤ effective quota; leftover headroom passes to the next period.
 * Other directions: effective quota = base; met iff
 * carried in + used ≥ effective quota; surplus passes to the next period.
 * Carry out = max(delta, 0), capped at [rolloverCap] if set, when rollover is
 * enabled or the goal is banked, else 0.
 */
object Rollover {

    fun close(
        ranges: List<PeriodRange>,
        usedPerRange: List<Long>,
        baseQuota: Long,
        direction: Direction,
        rollover: Boolean,
        rolloverCap: Long?,
        /**
         * Banked goals: every period scores met, and the non-negative total
         * carries forward regardless of [rollover]. [initialCarry] seeds the
         * first period.
         */
        banked: Boolean = false,
        initialCarry: Long = 0L,
    ): List<PeriodOutcome> {
        // The two lists are parallel by index.
        require(ranges.size == usedPerRange.size) {
            "ranges (${ranges.size}) and usedPerRange (${usedPerRange.size}) must line up"
        }
        var carry = initialCarry
        val out = ArrayList<PeriodOutcome>(ranges.size)
        ranges.forEachIndexed { i, range ->
            val used = usedPerRange[i]
            // BURN adds carry to the allowance, while other directions add carry to usage. With
            // base 10, carry 2 and used 9, BURN gets effective 12, is met, and carries out 3. A
            // goal with carry 3 and used 8 reaches total 11, is met, and carries out 1.
            val effective = if (direction == Direction.BURN) baseQuota + carry else baseQuota
            val total = if (direction == Direction.BURN) used else carry + used
            val met = if (banked) {
                true // nothing is ever missed
            } else if (direction == Direction.BURN) {
                total <= effective
            } else {
                total >= effective
            }
            val delta = if (banked) {
                // Banked carries the whole running total. For a non-BURN goal, carry 3 plus used 4
                // carries out 7.
                total.coerceAtLeast(0L)
            } else if (direction == Direction.BURN) {
                (effective - total).coerceAtLeast(0L)
            } else {
                (total - effective).coerceAtLeast(0L)
            }
            // A plain goal forfeits everything when rollover is off.
            val carryOut = if (!rollover && !banked) {
                0L
            } else if (rolloverCap != null) {
                // The cap limits banked carry as well.
                minOf(delta, rolloverCap)
            } else {
                delta
            }
            out.add(
                PeriodOutcome(
                    range = range,
                    used = used,
                    effectiveQuota = effective,
                    carriedIn = carry,
                    carriedOut = carryOut,
                    met = met,
                )
            )
            // Each carry out becomes the next period's carry in, so ranges must run oldest first.
            carry = carryOut
        }
        return out
    }

    /** Consecutive met periods counted back from the most recent period. */
    fun streak(metOldestFirst: List<Boolean>): Int {
        var count = 0
        // Counting stops at the newest miss. An empty list gives 0.
        for (met in metOldestFirst.asReversed()) {
            if (met) count++ else break
        }
        return count
    }
}
