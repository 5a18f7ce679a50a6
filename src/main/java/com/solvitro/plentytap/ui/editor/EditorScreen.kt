/*
 * Draws the tracker form from EditorViewModel's form state and sends every edit back to the view
 * model, either through a named setter or through update with a copy of the form, then redraws
 * from the new state. Sections appear only where they apply: the money amount for MONEY trackers,
 * the start choice for the chosen period, the cap under rollover, and reward fields for EARN
 * trackers. Save and Archive are not reported directly; the view model sets an outcome, and an
 * effect hands it to onDone.
 */
package com.solvitro.plentytap.ui.editor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.ui.components.ChoiceChip
import com.solvitro.plentytap.ui.components.PipIcons
import com.solvitro.plentytap.ui.components.SectionLabel
import com.solvitro.plentytap.ui.components.adjective
import com.solvitro.plentytap.ui.theme.TrackerColor
import com.solvitro.plentytap.ui.theme.accentFor
import java.time.DayOfWeek
import java.time.Month

/** Creates or edits a tracker: every field of [EditorForm], then Save (and Archive when editing). */
@Composable
fun EditorScreen(
    onBack: () -> Unit,
    onDone: (EditorOutcome) -> Unit,
    viewModel: EditorViewModel = hiltViewModel(),
) {
    val form by viewModel.form.collectAsStateWithLifecycle()
    val outcome by viewModel.outcome.collectAsStateWithLifecycle()
    // Keyed on the outcome, so onDone runs once each time the value changes, not on every
    // recomposition; while it is null nothing happens.
    LaunchedEffect(outcome) { outcome?.let(onDone) }

    Scaffold { inner ->
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(inner).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            TextButton(onClick = onBack) { Text("Back") }
            Text(if (form.isEditing) "Edit tracker" else "New tracker", style = MaterialTheme.typography.headlineMedium)

            OutlinedTextField(
                value = form.name,
                onValueChange = viewModel::setName,
                label = { Text("Name") },
                isError = form.showNameError,
                supportingText = if (form.showNameError) ({ Text("Give it a name") }) else null,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )

            SectionLabel("Icon")
            // Offers every key of PipIcons.byKey and shows the raw key as the chip's label.
            Choices(PipIcons.byKey.keys, form.iconKey, { it }) { key -> viewModel.update { copy(iconKey = key) } }
            SectionLabel("Colour")
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each colour chip is filled with that colour's own accent when selected, so the
                // chip previews the tracker's colour.
                TrackerColor.entries.forEach { color ->
                    ChoiceChip(color.label, form.colorKey == color.key, { viewModel.update { copy(colorKey = color.key) } }, accentFor(color.key))
                }
            }
            SectionLabel("Direction")
            Choices(Direction.entries, form.direction, { if (it == Direction.BURN) "Spend" else "Earn" }) {
                viewModel.update { copy(direction = it) }
            }
            SectionLabel("Unit")
            Choices(TrackerUnit.entries, form.unit, { if (it == TrackerUnit.MONEY) "Money" else "Count" }) {
                viewModel.update { copy(unit = it) }
            }
            // The Stepper keeps the quota within 1 to 999.
            Stepper("Icons per period", form.quota, 1..999) { viewModel.update { copy(quota = it) } }
            // Shown only for MONEY. The text is kept as typed, and showMoneyError decides whether
            // the "above 0" message appears.
            if (form.unit == TrackerUnit.MONEY) {
                OutlinedTextField(
                    value = form.moneyPerIcon,
                    onValueChange = { viewModel.update { copy(moneyPerIcon = it) } },
                    label = { Text("Money per icon") },
                    isError = form.showMoneyError,
                    supportingText = if (form.showMoneyError) ({ Text("Enter an amount above 0") }) else null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            SectionLabel("Period")
            Choices(PeriodType.entries, form.period, { it.adjective }, viewModel::setPeriod)
            // DAY needs no start choice; the other periods offer the weekday, day of month or
            // month they begin on.
            when (form.period) {
                PeriodType.DAY -> Unit
                PeriodType.WEEK -> Choices(DayOfWeek.entries, form.weekStart, { it.name.take(3) }, viewModel::setWeekStart)
                // Days 1 to 31 are offered whatever the month, so a start day beyond a short
                // month's end can be picked.
                PeriodType.MONTH -> Choices((1..31).toList(), form.monthStartDay, { it.toString() }, viewModel::setMonthStartDay)
                PeriodType.YEAR -> Choices(Month.entries, form.yearStartMonth, { it.name.take(3) }, viewModel::setYearStartMonth)
            }

            Toggle("Roll leftovers over", form.rollover) { viewModel.update { copy(rollover = it) } }
            // Cap controls are hidden when rollover is off or the tracker is a reward, but
            // capEnabled and cap keep their last values in the form.
            if (form.rollover && !form.isReward) {
                Toggle("Cap the rollover", form.capEnabled) { viewModel.update { copy(capEnabled = it) } }
                if (form.capEnabled) Stepper("Cap (icons)", form.cap, 1..999) { viewModel.update { copy(cap = it) } }
            }

            if (form.direction == Direction.EARN) {
                OutlinedTextField(
                    value = form.rewardName,
                    onValueChange = { viewModel.update { copy(rewardName = it) } },
                    label = { Text("Reward name (optional)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The redeem limit is offered only when form.isReward is true, while the reward
                // name field above shows for every EARN tracker.
                if (form.isReward) {
                    Toggle("Limit redeems per day", form.redeemLimitEnabled) { viewModel.update { copy(redeemLimitEnabled = it) } }
                    if (form.redeemLimitEnabled) {
                        Stepper("Redeems per day", form.redeemLimit, 1..99) { viewModel.update { copy(redeemLimit = it) } }
                    }
                }
            }

            Button(onClick = viewModel::save, enabled = form.canSave, modifier = Modifier.fillMaxWidth()) { Text("Save") }
            if (form.isEditing) {
                // Archive is offered only when editing an existing tracker.
                OutlinedButton(onClick = viewModel::archive, modifier = Modifier.fillMaxWidth()) { Text("Archive") }
            }
        }
    }
}

/**
 * One ChoiceChip per option, labelled by label and marked selected when it equals selected; all of
 * them use the default accent.
 */
@Composable
private fun <T> Choices(options: Iterable<T>, selected: T, label: (T) -> String, onSelect: (T) -> Unit) {
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { option -> ChoiceChip(label(option), option == selected, { onSelect(option) }) }
    }
}

/**
 * Each press moves the value by one and clamps it into range before reporting it, so at an edge
 * the same value comes back: at 999, + gives 1000, which is clamped to 999. A value already
 * outside the range snaps onto the range on the next press, e.g. 1200 with − gives 1199, which is
 * clamped to 999.
 */
@Composable
private fun Stepper(label: String, value: Int, range: IntRange, onChange: (Int) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        TextButton(onClick = { onChange((value - 1).coerceIn(range)) }) { Text("−") }
        Text(value.toString(), style = MaterialTheme.typography.titleMedium)
        TextButton(onClick = { onChange((value + 1).coerceIn(range)) }) { Text("+") }
    }
}

@Composable
private fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onChange)
    }
}
