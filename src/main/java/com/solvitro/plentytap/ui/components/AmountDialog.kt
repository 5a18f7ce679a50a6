package com.solvitro.plentytap.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.solvitro.plentytap.core.model.TrackerUnit

/** Max digits allowed in the amount entry. */
private const val MAX_DIGITS = 10

/**
 * On-screen numeric-keypad (PIN-style) dialog that builds a **positive** amount
 * digit-by-digit — no dropdowns, no cursor. The user types magnitude only.
 *
 * The amount is kept in the tracker's **smallest unit** ([unitsPerIcon] of those = one icon):
 * MONEY keypad is in cents, every other unit's keypad is in whole icons.
 * Quick-fill chips pick one icon (and half an icon for MONEY).
 */
@Composable
fun AmountDialog(
    title: String,
    verb: String,
    unit: TrackerUnit,
    unitsPerIcon: Long,
    accent: Color,
    onDismiss: () -> Unit,
    onConfirm: (Long) -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val currency = rememberCurrencyFormat()
    // Clamped to at least 1 so the scaling, the half chip and the pips never work from a zero or
    // negative rate.
    val perIcon = unitsPerIcon.coerceAtLeast(1L)

    // Amount built digit-by-digit in the keypad unit: MONEY is entered in currency cents,
    // every other unit in whole icons. `units` converts it to the tracker's smallest unit.
    val typed = remember { mutableLongStateOf(0L) }
    // Only the non-MONEY keypad is scaled: with perIcon = 100, typing 3 gives 300 units, while
    // MONEY's typed cents pass through unchanged.
    val units = if (unit == TrackerUnit.MONEY) typed.longValue else typed.longValue * perIcon
    val display = if (unit == TrackerUnit.MONEY) formatMoney(typed.longValue, currency) else typed.longValue.toString()

    // For MONEY, show how much of an icon the amount fills.
    val subtitle = if (unit == TrackerUnit.MONEY) "${pips(units, perIcon)} of an icon"
    else if (typed.longValue == 1L) "icon" else "icons"

    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(22.dp), color = scheme.surface, tonalElevation = 3.dp) {
            Column(
                modifier = Modifier.padding(22.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                Text(
                    "$verb $title",
                    style = MaterialTheme.typography.titleMedium,
                )

                // Amount readout + status (≤ 0 blocks commit).
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.fillMaxWidth()) {
                    // While nothing is entered, the readout uses the outline colour, matching the
                    // disabled confirm state.
                    Text(
                        display,
                        style = MaterialTheme.typography.displaySmall,
                        color = if (typed.longValue == 0L) scheme.outline else accent,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                    Text(
                        subtitle,
                        style = MaterialTheme.typography.labelMedium,
                        color = scheme.onSurfaceVariant,
                    )
                }

                // Quick-fill chips: one icon, plus half an icon for MONEY.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The chip is selected by comparing units, so on non-MONEY keypads typing 1
                    // highlights it, because 1 × perIcon equals perIcon.
                    ChoiceChip(
                        if (unit == TrackerUnit.MONEY) formatMoney(perIcon, currency) else "1 icon",
                        units == perIcon,
                        { typed.longValue = if (unit == TrackerUnit.MONEY) perIcon else 1L },
                        accent = accent,
                    )
                    if (unit == TrackerUnit.MONEY) {
                        // Integer division rounds down, so an odd rate gives a half chip of 75 for
                        // 150 and 50 for 101. With a rate of 1 it sets 0, which leaves the confirm
                        // button disabled.
                        ChoiceChip(formatMoney(perIcon / 2, currency), units == perIcon / 2, { typed.longValue = perIcon / 2 }, accent = accent)
                    }
                }

                // Keypad: 1‑9 / C 0 ⌫  (clear all · erase last digit).
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf(listOf(1, 2, 3), listOf(4, 5, 6), listOf(7, 8, 9)).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            row.forEach { d -> Key(d.toString(), d.toString(), Modifier.weight(1f)) { press(typed, d) } }
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Key("C", "Clear", Modifier.weight(1f)) { typed.longValue = 0L }
                        Key("0", "0", Modifier.weight(1f)) { press(typed, 0) }
                        // Integer division drops the last digit, so 123 becomes 12, and a single
                        // digit becomes 0.
                        Key("⌫", "Delete", Modifier.weight(1f)) { typed.longValue = typed.longValue / 10 }
                    }
                }

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = onDismiss) { Text("Cancel") }
                    // Because it is enabled only while units > 0, onConfirm never receives zero.
                    // It runs before onDismiss, so the amount is reported first and then the
                    // dialog closes.
                    TextButton(
                        onClick = { onConfirm(units); onDismiss() },
                        enabled = units > 0,
                    ) { Text(verb) }
                }
            }
        }
    }
}

/** Appends a digit, ignoring it once the entry hits [MAX_DIGITS]. */
private fun press(typed: MutableLongState, digit: Int) {
    // The check counts the digits already typed, so at most ten digits are kept. Zero counts as
    // one digit, so pressing 0 on an empty entry leaves it at 0.
    if (typed.longValue.toString().length >= MAX_DIGITS) return
    typed.longValue = typed.longValue * 10 + digit
}

/** One calculator key — a tinted surface with a centered glyph. */
@Composable
private fun Key(glyph: String, label: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The semantics label gives screen readers "Clear" and "Delete" instead of the C and ⌫ glyphs.
    Box(
        modifier = modifier
            .height(52.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .semantics { contentDescription = label; role = Role.Button },
        contentAlignment = Alignment.Center,
    ) { Text(glyph, style = MaterialTheme.typography.titleMedium) }
}
