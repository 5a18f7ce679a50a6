/*
 * Wraps FilterChip so that a selected chip is filled with the given accent, which defaults to the
 * theme's primary colour. Its label takes contentColorOn(accent) to stay legible against that
 * fill, and unselected chips keep FilterChip's default colours.
 */
package com.solvitro.plentytap.ui.components

import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.solvitro.plentytap.ui.theme.contentColorOn

/** One choice of a set: filled with [accent] while [selected]. */
@Composable
fun ChoiceChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    accent: Color = MaterialTheme.colorScheme.primary,
) {
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = { Text(label) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = accent,
            selectedLabelColor = contentColorOn(accent),
        ),
    )
}
