/*
 * Draws a bar chart of finished periods, scaling every bar and quota tick against one ceiling: the
 * largest used or quota value across all results. The canvas is split into equal-width slots, one
 * per result, in list order from left to right. An empty list shows a text note instead of the
 * chart. Below the canvas, a row labels the start dates of the first and last results.
 */
package com.solvitro.plentytap.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solvitro.plentytap.data.model.PeriodResult
import com.solvitro.plentytap.ui.theme.overBudgetColor
import java.time.format.DateTimeFormatter
import kotlin.math.max

/**
 * Labels read as day then short month name, such as "3 Mar", using the default locale.
 */
private val axisLabel = DateTimeFormatter.ofPattern("d MMM")

/**
 * A small history chart: one bar per past period with its usage, and a tick
 * marking that period's quota. Bars use the accent colour when the period was
 * met and the over-budget colour otherwise.
 */
@Composable
fun HistoryChart(
    results: List<PeriodResult>,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    // Returning early means the division by results.size and the first() and last() calls below
    // never see an empty list.
    if (results.isEmpty()) {
        Text(
            text = "No periods have finished yet. The first one closes when this one ends.",
            modifier = modifier,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        return
    }

    val missColor = overBudgetColor()
    val tickColor = MaterialTheme.colorScheme.outlineVariant
    // The floor of 1 prevents division by zero when every used and quota value is 0. For example,
    // (used 4, quota 6) and (used 9, quota 5) give a ceiling of 9.
    val ceiling = results.maxOf { max(it.used, it.quota) }.coerceAtLeast(1).toFloat()

    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Canvas(modifier = Modifier.fillMaxWidth().height(110.dp)) {
            val slotWidth = size.width / results.size
            // A 300px canvas with 5 results gives 60px slots and 37.2px bars, unless 28dp in
            // pixels is smaller.
            val barWidth = (slotWidth * 0.62f).coerceAtMost(28.dp.toPx())
            val baseline = size.height

            // One-pixel baseline along the bottom of the chart.
            drawRect(
                color = tickColor,
                topLeft = Offset(0f, baseline - 1f),
                size = Size(size.width, 1f),
            )

            results.forEachIndexed { index, result ->
                val centerX = index * slotWidth + slotWidth / 2f
                val left = centerX - barWidth / 2f

                // Subtracting 6px keeps the tallest bar or tick off the top edge. A zero-usage bar
                // is skipped.
                val barHeight = (result.used / ceiling) * (size.height - 6f)
                if (barHeight > 0f) {
                    drawRect(
                        color = if (result.met) accent else missColor,
                        topLeft = Offset(left, baseline - barHeight),
                        size = Size(barWidth, barHeight),
                    )
                }

                // Quota tick, drawn a touch wider than the bar.
                val tickY = baseline - (result.quota / ceiling) * (size.height - 6f)
                // The clamp keeps the 2px tick inside the canvas, so a zero quota sits just above
                // the bottom.
                drawRect(
                    color = tickColor,
                    topLeft = Offset(left - 3f, tickY.coerceIn(0f, baseline - 2f)),
                    size = Size(barWidth + 6f, 2f),
                )
            }
        }

        // With a single result, both labels show the same date.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            Text(
                text = results.first().periodStart.format(axisLabel),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                text = results.last().periodStart.format(axisLabel),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
