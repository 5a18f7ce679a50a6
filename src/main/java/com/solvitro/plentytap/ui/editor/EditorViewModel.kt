package com.solvitro.plentytap.ui.editor

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.data.model.Tracker
import com.solvitro.plentytap.data.repo.TrackerRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Clock
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.Month
import java.time.YearMonth
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Estado e regras da tela de Editar/Criar Tracker. Persistência e arquivamento passam pelo
 * repositório; [save] só age se [EditorForm.canSave]. Na edição, o âncora salvo só é recalculado
 * se o usuário mexer no período.
 */
@HiltViewModel
class EditorViewModel @Inject constructor(
  private val repository: TrackerRepository,
  private val clock: Clock,
  savedStateHandle: SavedStateHandle,
) : ViewModel() {

  /**
   * 0 means a new tracker. Any other id loads that tracker and starts the form in the loading
   * state.
   */
  private val trackerId: Long = savedStateHandle["trackerId"] ?: 0L

  // Os seletores de período começam na data de hoje.
  private val _form = MutableStateFlow(
    clock.instant().atZone(ZoneId.systemDefault()).toLocalDate().let { date ->
      EditorForm(
        id = trackerId,
        weekStart = date.dayOfWeek,
        monthStartDay = date.dayOfMonth,
        yearStartMonth = date.month,
        loading = trackerId != 0L,
      )
    },
  )
  val form: StateFlow<EditorForm> = _form.asStateFlow()

  private val _outcome = MutableStateFlow<EditorOutcome?>(null)
  val outcome: StateFlow<EditorOutcome?> = _outcome.asStateFlow()

  init {
    // Carrega o tracker em edição, sem sobrescrever alterações já feitas no formulário.
    if (trackerId != 0L) {
      viewModelScope.launch {
        val tracker = repository.getTracker(trackerId)
        // If the user edited the form before the load finished, those edits are kept and only the
        // loading flag clears. A missing tracker also only clears the loading flag.
        _form.update { if (it.dirty) it.copy(loading = false) else tracker?.toForm() ?: it.copy(loading = false) }
      }
    }
  }

  /**
   * Any change made through this function marks the form dirty, which stops the pending load from
   * overwriting it.
   */
  fun update(transform: EditorForm.() -> EditorForm) = _form.update { it.transform().copy(dirty = true) }

  fun setName(name: String) = _form.update { it.copy(name = name, nameTouched = true, dirty = true) }

  /**
   * Choosing the value already selected is a no-op. It neither marks the form dirty nor sets
   * anchorTouched, so it cannot trigger an anchor recalculation on save.
   */
  fun setPeriod(period: PeriodType) = _form.update {
    if (it.period == period) it else it.copy(period = period, dirty = true, anchorTouched = true)
  }

  fun setWeekStart(day: DayOfWeek) = _form.update {
    if (it.weekStart == day) it else it.copy(weekStart = day, dirty = true, anchorTouched = true)
  }

  fun setMonthStartDay(day: Int) = _form.update {
    if (it.monthStartDay == day) it else it.copy(monthStartDay = day, dirty = true, anchorTouched = true)
  }

  fun setYearStartMonth(month: Month) = _form.update {
    if (it.yearStartMonth == month) it else it.copy(yearStartMonth = month, dirty = true, anchorTouched = true)
  }

  /** Data de hoje no fuso do dispositivo, segundo [clock]. */
  fun today(): LocalDate = clock.instant().atZone(ZoneId.systemDefault()).toLocalDate()

  fun save() {
    // This is a snapshot taken before the coroutine starts. Edits made after this call are not
    // saved.
    val form = _form.value
    if (!form.canSave) return
    viewModelScope.launch {
      val zone = ZoneId.systemDefault()
      val today = clock.instant().atZone(zone).toLocalDate()
      // The stored tracker is read again at save time so that sortOrder, createdAt, archivedAt and
      // zoneId carry over unchanged instead of being reset.
      val existing = if (form.isEditing) repository.getTracker(form.id) else null
      // When editing, the stored anchor is kept unless a period setter changed something. A new
      // tracker always computes its anchor from today.
      val anchor = if (existing != null && !form.anchorTouched) existing.anchorDate
                   else form.anchorDate(today)

      // The rollover cap is stored only for non-reward trackers with rollover and the cap enabled.
      // Reward fields are stored only for reward trackers, and are null otherwise.
      repository.upsert(
        Tracker(
          id = form.id,
          name = form.name.trim(),
          iconKey = form.iconKey,
          colorKey = form.colorKey,
          direction = form.direction,
          unit = form.unit,
          quota = form.quota,
          unitValueMinor = form.moneyMinor(),
          period = form.period,
          anchorDate = anchor,
          rollover = form.rollover,
          rolloverCap = form.cap.takeIf { !form.isReward && form.rollover && form.capEnabled },
          zoneId = existing?.zoneId ?: zone.id,
          rewardName = form.rewardName.trim().takeIf { form.isReward },
          redeemLimitPerDay = form.redeemLimit.takeIf { form.isReward && form.redeemLimitEnabled },
          sortOrder = existing?.sortOrder ?: repository.nextSortOrder(),
          createdAt = existing?.createdAt ?: clock.instant(),
          archivedAt = existing?.archivedAt,
        ),
      )
      // This is set only after upsert returns, so a failed write never reports SAVED.
      _outcome.value = EditorOutcome.SAVED
    }
  }

  fun archive() {
    if (!_form.value.isEditing) return
    viewModelScope.launch {
      repository.archive(_form.value.id)
      _outcome.value = EditorOutcome.ARCHIVED
    }
  }

  /** Formulário preenchido a partir de um tracker salvo; os seletores de período vêm do âncora. */
  private fun Tracker.toForm(): EditorForm = EditorForm(
    id = id,
    name = name,
    iconKey = iconKey,
    colorKey = colorKey,
    direction = direction,
    unit = unit,
    quota = quota,
    moneyPerIcon = unitValueMinor?.let { BigDecimal(it).movePointLeft(2).stripTrailingZeros().toPlainString() } ?: "",
    period = period,
    weekStart = anchorDate.dayOfWeek,
    monthStartDay = anchorDate.dayOfMonth,
    yearStartMonth = anchorDate.month,
    loadedAnchor = anchorDate,
    rollover = rollover,
    capEnabled = rolloverCap != null,
    cap = rolloverCap ?: 5,
    rewardName = rewardName ?: "",
    redeemLimitEnabled = redeemLimitPerDay != null,
    redeemLimit = redeemLimitPerDay ?: 1,
    loading = false,
  )
}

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
