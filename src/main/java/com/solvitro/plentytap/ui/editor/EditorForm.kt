/*
 * Holds a snapshot of the tracker editor's inputs and derives validation from them. Saving
 * requires a non-blank name and, for the money unit, a per-icon amount that parseAmount accepts.
 * Visible errors are gated separately, so an untouched form shows no messages.
 */
package com.solvitro.plentytap.ui.editor

import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.ui.theme.TrackerColor
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Month

data class EditorForm(
    val id: Long = 0,
    val name: String = "",
    val iconKey: String = "dot",
    val colorKey: String = TrackerColor.DEFAULT.key,
    val direction: Direction = Direction.BURN,
    val unit: TrackerUnit = TrackerUnit.COUNT,
    val quota: Int = 8,
    val moneyPerIcon: String = "",
    val period: PeriodType = PeriodType.WEEK,
    val weekStart: DayOfWeek = DayOfWeek.MONDAY,
    val monthStartDay: Int = 1,
    val yearStartMonth: Month = Month.JANUARY,
    val loadedAnchor: LocalDate? = null,
    val rollover: Boolean = false,
    val capEnabled: Boolean = false,
    val cap: Int = 5,
    val rewardName: String = "",
    val redeemLimitEnabled: Boolean = false,
    val redeemLimit: Int = 1,
    val nameTouched: Boolean = false,
    val dirty: Boolean = false,
    val anchorTouched: Boolean = false,
    val loading: Boolean = true,
) {
    /**
     * Zero marks a new tracker; any other id means an existing one is being edited.
     */
    val isEditing: Boolean get() = id != 0L
    /**
     * Whitespace-only reward names do not make an earning tracker a reward.
     */
    val isReward: Boolean get() = direction == Direction.EARN && rewardName.isNotBlank()
    val nameError: Boolean get() = name.isBlank()
    val moneyError: Boolean get() = unit == TrackerUnit.MONEY && (moneyPerIcon.parseAmount() == null)
    /**
     * The touched flags are ignored here, so a blank name blocks saving even while its error is
     * hidden.
     */
    val canSave: Boolean get() = !nameError && !moneyError
    val showNameError: Boolean get() = nameError && nameTouched
    /**
     * A blank amount never shows the money error, whatever canSave says.
     */
    val showMoneyError: Boolean get() = moneyError && moneyPerIcon.isNotBlank()
}
