package com.solvitro.plentytap.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.ui.theme.contentColorOn
import com.solvitro.plentytap.ui.theme.overBudgetColor
import kotlin.math.ceil
import kotlin.math.roundToLong

// Smallest tap target a pip gets, whatever its drawn size.
private val MIN_TOUCH_TARGET = 48.dp

// How many discrete icons we'll lay out before it stops being a glanceable grid.
private const val MAX_PIPS = 60

/**
 * At or above this fill a pip's content colour flips to be readable on the fill.
 */
private const val GLYPH_FLIPS_AT = 0.5f

/**
 * A grid of pips, one per [unitsPerIcon] of the quota, followed by overflow pips
 * for progress past the quota and, once the quota is reached, a ghost pip that
 * records one more. With more than [MAX_PIPS] pips it shows a [CompactCounter]
 * instead.
 */
@Composable
fun PipGrid(
    quotaUnits: Long,
    progressUnits: Long,
    unitsPerIcon: Long,
    direction: Direction,
    iconKey: String,
    onConsume: () -> Unit,
    onUndo: () -> Unit,
    modifier: Modifier = Modifier,
    onCustomAmount: (() -> Unit)? = null,
    enabled: Boolean = true,
    accent: Color = MaterialTheme.colorScheme.primary,
) {
    // Guards the divisions below against zero. A negative quota counts as no goal.
    val per = unitsPerIcon.coerceAtLeast(1L)
    val totalUnits = quotaUnits.coerceAtLeast(0L)
    // This is only the progress beyond the goal. Quota 10, progress 13 and per 2 give 3 units,
    // drawn as 2 overflow pips with the second half full.
    val overflowUnits = (progressUnits - totalUnits).coerceAtLeast(0L)
    // ceil gives a trailing partial unit its own pip. Quota 7 with per 2 gives 4 pips.
    val totalPips = ceil(totalUnits / per.toDouble()).toInt()
    val overflowPips = ceil(overflowUnits / per.toDouble()).toInt()

    // The ghost pip is not counted, and overflow is. A run far past the goal can switch the layout
    // to the compact counter while it is in use.
    val compact = totalPips > MAX_PIPS || totalPips + overflowPips > MAX_PIPS
    if (compact) {
        CompactCounter(
            quotaUnits = totalUnits,
            progressUnits = progressUnits,
            unitsPerIcon = per,
            direction = direction,
            onConsume = onConsume,
            onUndo = onUndo,
            onCustomAmount = onCustomAmount,
            enabled = enabled,
            accent = accent,
            modifier = modifier,
        )
        // The compact counter replaces the whole grid, so nothing below is composed.
        return
    }

    // The more pips, the smaller each one.
    val pipSize =
        when {
            // Size is chosen from the goal pips alone. Overflow pips do not shrink the grid.
            totalPips <= 24 -> 44.dp
            totalPips <= 40 -> 38.dp
            else -> 32.dp
        }
    val icon = PipIcons.get(iconKey)
    // Once the quota is reached or passed, offer the ghost add pip.
    val atOrPast = progressUnits >= totalUnits

    FlowRow(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The goal — pips fill across [0, totalUnits].
        for (i in 0 until totalPips) {
            // Each pip takes its share of the running total, against its own capacity: per, or less
            // for the trailing pip of a quota that isn't a multiple of per. With per 2 and progress
            // 5, pips 0 and 1 are full, pip 2 is half and pip 3 is empty; with quota 7, progress 7
            // fills the 1-unit pip 3. Progress past the goal clamps every goal pip to 1.
            val capacity = minOf(per, totalUnits - i * per)
            val perIconFill = ((progressUnits - i * per).toFloat() / capacity).coerceIn(0f, 1f)
            // BURN inverts the fill: a used pip empties.
            val fill = if (direction == Direction.BURN) 1f - perIconFill else perIconFill
            // The tap uses the fill before the BURN inversion, so tapping any pip with some
            // progress undoes one step and tapping any empty pip records one, whichever pip it is.
            Pip(
                fill = fill,
                over = false,
                ghost = false,
                icon = icon,
                size = pipSize,
                accent = accent,
                label = pipLabel(i, totalPips, perIconFill, direction),
                enabled = enabled,
                onClick = { if (perIconFill > 0f) onUndo() else onConsume() },
                onLongClick = onCustomAmount,
            )
        }
        // The overflow — pips past the goal. In BURN they are drawn as over budget.
        // Tapping one takes it back.
        for (i in 0 until overflowPips) {
            // Only BURN marks overflow as over budget. In other directions overflow pips keep the
            // accent.
            val over = direction == Direction.BURN
            val overFill = (overflowUnits.toFloat() / per - i).coerceIn(0f, 1f)
            Pip(
                fill = overFill,
                over = over,
                ghost = false,
                icon = icon,
                size = pipSize,
                accent = accent,
                label =
                    if (over) {
                        "${i + 1} over budget. Tap to take it back"
                    } else {
                        "${i + 1} past the goal. Tap to take it back"
                    },
                enabled = enabled,
                onClick = onUndo,
                onLongClick = onCustomAmount,
            )
        }
        // The ghost "+" pip — tapping it records one more.
        if (atOrPast) {
            Pip(
                fill = 0f,
                over = false,
                ghost = true,
                icon = PipIcons.Plus,
                size = pipSize,
                accent = accent,
                label = if (direction == Direction.BURN) "Record one over budget" else "Record one more",
                enabled = enabled,
                onClick = onConsume,
                onLongClick = onCustomAmount,
            )
        }
    }
}

private fun pipLabel(
    index: Int,
    total: Int,
    perIconFill: Float,
    direction: Direction,
): String {
    val position = "${index + 1} of $total"
    // Both ends are excluded, so only a pip strictly between empty and full reads as "part".
    val partial = perIconFill > 0f && perIconFill < 1f
    return when {
        // Wording follows the direction.
        direction == Direction.BURN && partial -> "$position, part used. Tap to put it back"
        // This must follow the partial check, or a partial pip would read as fully used.
        direction == Direction.BURN && perIconFill > 0f -> "$position, used. Tap to put it back"
        direction == Direction.BURN -> "$position, available. Tap to use"
        partial -> "$position, part earned. Tap to take it back"
        perIconFill > 0f -> "$position, earned. Tap to take it back"
        else -> "$position, not yet earned. Tap to earn"
    }
}

/**
 * One pip: an outlined circle the tone fills from the bottom by [fill], with the
 * [icon] (or a dot when there is none) inside. [over] uses the over-budget tone;
 * a [ghost] pip rests dimmer. A long press runs [onLongClick].
 */
@Composable
private fun Pip(
    fill: Float,
    over: Boolean,
    ghost: Boolean,
    icon: ImageVector?,
    size: Dp,
    accent: Color,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)?,
) {
    val scheme = MaterialTheme.colorScheme
    val tone = if (over) overBudgetColor() else accent
    // Rest state: an empty pip is a thin rim; the ghost rests dimmer.
    val rim = if (ghost) scheme.outlineVariant else scheme.outline
    val clamped = fill.coerceIn(0f, 1f)
    // At exactly 0.5 the glyph already flips.
    val full = clamped >= GLYPH_FLIPS_AT
    // Any fill, or being over budget, turns the outline to the tone.
    val engaged = clamped > 0f || over
    val ringColor = animateColorAsState(if (engaged) tone else rim, label = "pipOutline").value
    // Once the fill would cover the glyph, contentColorOn flips it to a readable tone.
    val glyph =
        animateColorAsState(
            when {
                // Order matters here. A pip at least half filled always takes the readable-on-tone
                // colour, even when it is a ghost or over budget.
                full -> contentColorOn(tone)
                ghost -> scheme.onSurfaceVariant
                over -> tone
                else -> rim
            },
            label = "pipContent",
        ).value
    // The fill level, animated between steps.
    val level by animateFloatAsState(clamped, label = "pipLevel")
    // One source feeds both the outer click target and the inner circle's indication. The press
    // ripple and the squash then show on the drawn circle, not on the larger tap area.
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // Spring squash on press.
    val squash = animateFloatAsState(if (pressed) 0.88f else 1f, spring(dampingRatio = 0.5f), label = "pipScale").value
    // The over-budget ring reads a touch heavier so it's instantly distinct.
    val ringWidth = if (over) 2.5.dp else 1.5.dp

    // The outer box keeps the tap target at least 48dp, so a 32dp pip still gets a 48dp target.
    // The inner box draws at the real size.
    Box(
        modifier =
            Modifier
                .size(maxOf(size, MIN_TOUCH_TARGET))
                .combinedClickable(
                    enabled = enabled,
                    interactionSource = interaction,
                    indication = null,
                    onClick = onClick,
                    onLongClick = onLongClick,
                ).semantics {
                    contentDescription = label
                    role = Role.Button
                },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            modifier =
                Modifier
                    .size(size)
                    .scale(squash)
                    .clip(CircleShape)
                    // The fill: grows from the bottom with the level.
                    .drawBehind {
                        val amount = level.coerceIn(0f, 1f)
                        if (amount <= 0f) return@drawBehind
                        // The rect is anchored to the bottom edge. For a 44dp circle at 0.25 it
                        // starts 33dp down and is 11dp tall. The clip rounds it to the circle.
                        val h = this.size.height * amount
                        drawRect(color = tone, topLeft = Offset(0f, this.size.height - h), size = Size(this.size.width, h))
                    }.border(ringWidth, ringColor, CircleShape)
                    .indication(interaction, LocalIndication.current),
            contentAlignment = Alignment.Center,
        ) {
            if (icon != null) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(size * 0.46f),
                    tint = glyph,
                )
            } else {
                // Without an icon the pip shows a dot.
                Box(
                    modifier =
                        Modifier
                            .size(size * 0.3f)
                            .clip(CircleShape)
                            .background(glyph),
                )
            }
        }
    }
}

/**
 * The compact counter — used when the target is too large to draw as
 * individual icons. Shows a headline, a progress bar and step buttons.
 *
 * In BURN the headline reads "N left"; otherwise "N of Total earned".
 */
@Composable
private fun CompactCounter(
    quotaUnits: Long,
    progressUnits: Long,
    unitsPerIcon: Long,
    direction: Direction,
    onConsume: () -> Unit,
    onUndo: () -> Unit,
    onCustomAmount: (() -> Unit)?,
    enabled: Boolean,
    accent: Color,
    modifier: Modifier = Modifier,
) {
    val scheme = MaterialTheme.colorScheme
    // Going past the quota counts as over budget only in BURN.
    val overBudget = direction == Direction.BURN && progressUnits > quotaUnits
    val overTone = overBudgetColor()
    // A zero or negative quota gives an empty bar. Capping at 1 keeps the bar inside its track
    // when progress passes the quota.
    val fraction = if (quotaUnits <= 0L) 0f else (progressUnits.toFloat() / quotaUnits).coerceIn(0f, 1f)
    val per = unitsPerIcon.coerceAtLeast(1L)
    val headline =
        if (direction == Direction.BURN) {
            "${pips((quotaUnits - progressUnits).coerceAtLeast(0L), per)} left"
        } else {
            "${pips(progressUnits, per)} of ${pips(quotaUnits, per)} earned"
        }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(text = headline, style = MaterialTheme.typography.headlineSmall)
        // The progress bar.
        Box(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(scheme.surfaceVariant),
        ) {
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth(fraction)
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(if (overBudget) overTone else accent),
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            StepButton(text = "Use one", enabled = enabled, onClick = onConsume)
            StepButton(text = "Undo", enabled = enabled, onClick = onUndo)
            if (onCustomAmount != null) {
                StepButton(text = "Amount…", enabled = enabled, onClick = onCustomAmount)
            }
        }
    }
}

/** Counts in icons — whole steps read as integers, fractions to one decimal place. */
fun pips(
    units: Long,
    unitsPerIcon: Long,
): String {
    // The value is rounded to one decimal. Units 5 and per 2 give "2.5", units 4 and per 2 give
    // "2", and units 1 and per 3 give "0.3".
    val icons = units.toDouble() / unitsPerIcon.coerceAtLeast(1L)
    val rounded = (icons * 10).roundToLong() / 10.0
    // Whole values drop the trailing ".0".
    return if (rounded % 1.0 == 0.0) rounded.toInt().toString() else rounded.toString()
}

@Composable
private fun StepButton(
    text: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val outline = MaterialTheme.colorScheme.outline
    Box(
        modifier =
            Modifier
                .clip(RoundedCornerShape(10.dp))
                .border(1.dp, outline, RoundedCornerShape(10.dp))
                .clickable(enabled = enabled, onClick = onClick)
                .semantics { role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
        )
    }
}
