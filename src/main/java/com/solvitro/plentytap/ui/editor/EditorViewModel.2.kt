package com.solvitro.plentytap.ui.editor

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvitro.plentytap.core.engine.CycleEngine
import com.solvitro.plentytap.core.engine.RedistributionSeed
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.ScheduleMode
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.data.db.TrackerEntity
import com.solvitro.plentytap.data.repo.TrackerRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.TemporalAdjusters
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class EditorViewModel @Inject constructor(
    private val engine: CycleEngine,
    private val repository: TrackerRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * A stored trackerId of -1 counts as "no tracker", so the editor opens in create mode with the
     * default form.
     */
    private val trackerId: Long? = savedStateHandle.get<Long>("trackerId")?.takeIf { it != -1L }
    val isEditing: Boolean = trackerId != null

    private val _form = MutableStateFlow(EditorForm())
    val form: StateFlow<EditorForm> = _form

    init {
        if (trackerId != null) {
            viewModelScope.launch {
                // first() takes a single snapshot, so later database emissions never overwrite
                // what the user is typing. If the id isn't found, the form keeps its defaults.
                val state = repository.observeAllStates().first()
                    .find { it.tracker.id == trackerId }
                    ?: return@launch
                val t = state.tracker
                _form.update {
                    EditorForm(
                        name = t.name,
                        unit = t.unit,
                        iconSlots = t.iconSlots,
                        maxCap = t.maxCap,
                        scheduleMode = t.scheduleMode,
                        cyclesPerPeriod = t.cyclesPerPeriod,
                        period = t.period,
                        weekStart = t.weekStart,
                        yearStartMonth = t.yearStartMonth.coerceIn(1, 12),
                        monthStartDay = t.monthStartDay.coerceIn(1, 31),
                        moneyPerIcon = if (t.moneyCents > 0) BigDecimal.valueOf(t.moneyCents, 2).stripTrailingZeros().toPlainString() else "",
                        velocity = state.velocity,
                        loadedAnchor = t.periodAnchorDate,
                        anchorTouched = false,
                    )
                }
            }
        }
    }

    fun setName(value: String) = _form.update { it.copy(name = value) }
    fun setUnit(value: TrackerUnit) = _form.update { it.copy(unit = value) }
    /**
     * Icon slots are kept between 1 and 31.
     */
    fun setIconSlots(value: Int) = _form.update { it.copy(iconSlots = value.coerceIn(1, 31)) }
    fun setMaxCap(value: Int) = _form.update { it.copy(maxCap = value.coerceIn(1, 9999)) }
    fun setMoneyPerIcon(value: String) = _form.update { it.copy(moneyPerIcon = value) }
    fun setPeriod(value: PeriodType) = _form.update { it.copy(period = value) }
    fun setWeekStart(value: DayOfWeek) = _form.update { it.copy(weekStart = value) }
    fun setYearStartMonth(value: Int) = _form.update { it.copy(yearStartMonth = value.coerceIn(1, 12), anchorTouched = true) }
    fun setMonthStartDay(value: Int) = _form.update { it.copy(monthStartDay = value.coerceIn(1, 31), anchorTouched = true) }

    fun setScheduleMode(value: ScheduleMode) = _form.update {
        // Switching schedule mode drops the loaded period anchor so the next save re-derives it.
        it.copy(scheduleMode = value, loadedAnchor = null, anchorTouched = false)
    }

    // Settings that reshape the schedule drop the loaded anchor, so the next save re-derives it
    // from today (see effectiveAnchor).
    fun setCyclesPerPeriod(value: Int) = _form.update {
        // Zero is allowed here, unlike icon slots and max cap, which start at 1.
        it.copy(cyclesPerPeriod = value.coerceIn(0, 9999), loadedAnchor = null, anchorTouched = false)
    }
    fun setSpreadCycles(value: Boolean) = _form.update {
        it.copy(spreadCycles = value, loadedAnchor = null, anchorTouched = false)
    }

    /**
     * Persists the tracker and, for the schedule modes, the whole placed curve.
     * - Switching an existing tracker into SCHEDULE mode discards every placed mark and re-seeds the curve via
     *   [CycleEngine.resetAndRedistribute], starting from today.
     * - Otherwise in SCHEDULE mode, level edits run [CycleEngine.changeLevel] and other changes run
     *   [CycleEngine.reconcile].
     * Free/Mood start/end are untouched.
     */
    fun save() {
        viewModelScope.launch {
            val f = _form.value
            val name = f.name.trim()
            // A blank or whitespace-only name aborts the save without any feedback.
            if (name.isEmpty()) return@launch

            val moneyCents = f.moneyMinor()
            // A MONEY tracker with an empty, zero, negative or unparseable amount is not saved.
            // Other units store 0 cents.
            if (f.unit == TrackerUnit.MONEY && moneyCents == null) return@launch

            val scheduleFields = TrackerEntity(
                id = 0L, // new row; the edit path keeps the existing id
                name = name,
                emoji = "", // the edit path keeps the existing emoji
                gradientCssVar = "", // the edit path keeps the existing gradient
                unit = f.unit,
                iconSlots = f.iconSlots,
                maxCap = f.maxCap,
                moneyCents = moneyCents ?: 0L,
                scheduleMode = f.scheduleMode,
                   cyclesPerPeriod = f.cyclesPerPeriod,
                spreadCycles = f.spreadCycles,
                period = f.period,
                weekStart = f.weekStart,
                yearStartMonth = f.yearStartMonth.coerceIn(1, 12),
                monthStartDay = f.monthStartDay.coerceIn(1, 31),
                periodAnchorDate = f.effectiveAnchor(LocalDate.now()),
                dailyCap = 0,          // mode-specific; not edited here
                personalBestDays = 0,
                longestStreak = 0,
            )

            if (trackerId != null) {
                // Fetch existing entity to preserve all fields not exposed in the Editor form
                val existing = repository.getById(trackerId)
                // If the row has been deleted since the editor opened, the save does nothing.
                if (existing != null) {
                    // Build updated entity by overriding with form fields
                    val updated = existing.copy(
                        name = name,
                        unit = f.unit,
                        iconSlots = f.iconSlots,
                        maxCap = f.maxCap,
                        moneyCents = moneyCents ?: 0L,
                    )

                    // Existing fields the form doesn't expose (emoji, gradient, caps, streaks)
                    // come from the stored row; the form supplies only the schedule settings.
                    val editorFields = updated.copy(
                        scheduleMode = scheduleFields.scheduleMode,
                        cyclesPerPeriod = scheduleFields.cyclesPerPeriod,
                        spreadCycles = scheduleFields.spreadCycles,
                        period = scheduleFields.period,
                        weekStart = scheduleFields.weekStart,
                        yearStartMonth = scheduleFields.yearStartMonth,
                        monthStartDay = scheduleFields.monthStartDay,
                        periodAnchorDate = scheduleFields.periodAnchorDate,
                    )

                    when (f.scheduleMode) {
                        ScheduleMode.FREE, ScheduleMode.MOOD -> {
                            // Free and mood trackers own their start/end dates. The Editor never seeds a
                            // curve and never resets placed marks, so just persist the form fields while
                            // preserving the existing start/end.
                            repository.update(editorFields.copy(
                                startDate = existing.startDate,
                                endDate = existing.endDate,
                            ))
                        }
                        ScheduleMode.SCHEDULE -> {
                            // This branch only runs when the form is SCHEDULE, so this is true
                            // exactly when an existing FREE or MOOD tracker is being switched to
                            // SCHEDULE.
                            val scheduleChanged = existing.scheduleMode != f.scheduleMode
                            if (scheduleChanged) {
                                // Replace the whole placed curve without touching name/emoji/etc.
                                val today = LocalDate.now()
                                // The seed keeps no marks and adds no fillers. The form's settings
                                // reach the engine only through settingsPatch, and this branch
                                // makes no separate repository.update.
                                engine.resetAndRedistribute(
                                    existing,
                                    RedistributionSeed(kept = emptyList(), fillers = 0, includeNow = true, nowDate = today),
                                    settingsPatch = editorFields,
                                )
                            } else {
                                // Level edits delegate to changeLevel(); any other change only reconciles
                                // the placed marks against the new settings.
                                val levelChanged = editorFields.cyclesPerPeriod != existing.cyclesPerPeriod
                                if (levelChanged) {
                                    // The engine call runs before the row update below, in both
                                    // cases.
                                    engine.changeLevel(trackerId, editorFields.cyclesPerPeriod)
                                } else {
                                    engine.reconcile(trackerId)
                                }
                                repository.update(editorFields)
                            }
                        }
                    }
                }
            } else {
                // New trackers go through insertOnly, which seeds the scheduled curve for SCHEDULE mode
                // and saves FREE and MOOD rows as-is.
                engine.insertOnly(scheduleFields)
            }
        }
    }

}

data class EditorForm(
    val name: String = "",
    val unit: TrackerUnit = TrackerUnit.COUNT,
    val iconSlots: Int = 1,
    val maxCap: Int = 1,
    val moneyPerIcon: String = "",  // major units, e.g. "6.50" -> 650
    val scheduleMode: ScheduleMode = ScheduleMode.SCHEDULE,
    /** Cycles done per period — the pinned level. Only meaningful in SCHEDULE mode. */
    val cyclesPerPeriod: Int = 1,
    /** Spread the period's target across the period instead of back-loading it. Only meaningful in SCHEDULE mode. */
    val spreadCycles: Boolean = false,
    val period: PeriodType = PeriodType.WEEK,
    /** Week start day — only meaningful when [period] is WEEK. */
    val weekStart: DayOfWeek = DayOfWeek.MONDAY,
    /** Month a YEARLY period starts in — only meaningful when [period] is YEAR. */
    val yearStartMonth: Int = 1,
    /** Day a MONTHLY period starts on (1-31) — only meaningful when [period] is MONTH. */
    val monthStartDay: Int = 1,
    /** Chosen speed slot key in SCHEDULE mode; "moderate" by default. */
    val velocity: String = "moderate",
    /** Joy layer — mood tracker: restrict manual checkmarks to today/future; past days read-only. */
    val forwardOnly: Boolean = false,
    /** Joy layer — mood tracker lookback in days. */
    val lookbackDays: Int = 2,
    /** Be gentle — misses are never called out. Free mode. */
    val beGentle: Boolean = false,
    /** Assigned period anchor loaded from an existing tracker (null while creating). Preserved on a
     *  save once the user hasn't touched anchor configuration. */
    val loadedAnchor: LocalDate? = null,
    /** User changed a period/anchor setting that derives the anchor — a save re-derives it, overriding [loadedAnchor]. */
    val anchorTouched: Boolean = false,
)

fun String.parseAmount(): BigDecimal? =
    trim().replace(',', '.').toBigDecimalOrNull()?.takeIf { it.signum() > 0 }

/** The per-icon amount in minor units, or null when the unit isn't MONEY or the amount is invalid. */
fun EditorForm.moneyMinor(): Long? =
    if (unit == TrackerUnit.MONEY) moneyPerIcon.parseAmount()?.setScale(2, RoundingMode.HALF_UP)?.movePointRight(2)?.toLong() else null

/** The anchor to persist: the loaded one if settings weren't touched, else derived from today. */
fun EditorForm.effectiveAnchor(today: LocalDate): LocalDate =
    loadedAnchor?.takeIf { !anchorTouched } ?: anchorDate(today)

fun EditorForm.anchorDate(today: LocalDate): LocalDate = when (period) {
    // If today is already the week's start day, today is the anchor.
    PeriodType.WEEK -> today.with(TemporalAdjusters.previousOrSame(weekStart))
    // Example: with a start month of 7 and today in March, July 1 of this year is still ahead, so
    // July 1 of last year is used.
    PeriodType.YEAR -> LocalDate.of(today.year, yearStartMonth, 1)
        .let { if (it.isAfter(today)) it.minusYears(1) else it }
    PeriodType.MONTH -> {
        val day = monthStartDay.coerceIn(1, 31)
        var candidate = YearMonth.from(today)
        // Step back until the month has that day and it isn't after today.
        while (candidate.lengthOfMonth() < day || candidate.atDay(day).isAfter(today)) {
            candidate = candidate.minusMonths(1)
        }
        candidate.atDay(day)
    }
    // For daily periods every day is its own anchor.
    PeriodType.DAY -> today
}
