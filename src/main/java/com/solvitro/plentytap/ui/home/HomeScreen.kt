/*
 * Shows the home list of trackers as cards and lets the user reorder them, record progress and
 * redeem rewards. HomeScreen reads the tracker states from HomeViewModel, keeps a drafted id order
 * on top of them, and derives the displayed rows from both. Every action, from a tap on a pip to a
 * finished drag, goes back to the view model. Long-pressing a card enters reorder mode: cards stop
 * taking input, and each row gains a DragHandle whose drags or accessibility nudges rewrite the
 * draft and then save it. The private text helpers build each card's summary, footer and
 * redemption line from one TrackerState, and the haptic helpers fall back to a clock tick before
 * API 30.
 */
package com.solvitro.plentytap.ui.home

import android.os.Build
import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.PeriodType
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.data.repo.TrackerState
import com.solvitro.plentytap.ui.components.AmountDialog
import com.solvitro.plentytap.ui.components.PipGrid
import com.solvitro.plentytap.ui.components.PipIcons
import com.solvitro.plentytap.ui.components.adjective
import com.solvitro.plentytap.ui.components.formatMoney
import com.solvitro.plentytap.ui.components.noun
import com.solvitro.plentytap.ui.components.pips
import com.solvitro.plentytap.ui.components.rememberCurrencyFormat
import com.solvitro.plentytap.ui.theme.accentFor
import com.solvitro.plentytap.ui.theme.contentColorOn
import com.solvitro.plentytap.ui.theme.overBudgetColor
import java.text.NumberFormat
import java.time.format.DateTimeFormatter

/**
 * Formats dates as day number and short month name, such as "3 Mar", in the default locale at the
 * time this value is created.
 */
private val dayMonth = DateTimeFormatter.ofPattern("d MMM")

@Composable
fun HomeScreen(
    onAddTracker: () -> Unit,
    onOpenTracker: (Long) -> Unit,
    onOpenSettings: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // A null list is treated as nothing loaded yet, so no rows are listed and the empty-state hint
    // stays hidden.
    val states by viewModel.states.collectAsStateWithLifecycle()
    // The host view is used for every haptic tick on this screen.
    val view = LocalView.current

    val listState = rememberLazyListState()
    val reorder = rememberReorderState(listState)
    // Id of the tracker whose amount dialog is open, if any.
    var amountFor by remember { mutableStateOf<Long?>(null) }

    // Reorder mode and the order drafted while in it.
    var reordering by remember { mutableStateOf(false) }
    var order by remember { mutableStateOf<List<Long>>(emptyList()) }

    // Persists the drafted order.
    fun save() = viewModel.reorder(order)

    // Moves the tracker keyed [fromKey] into the slot of the one keyed [toKey] in the draft.
    fun move(fromKey: Any?, toKey: Any?) {
        // The key is checked to be a Long because keys arrive as Any?, and a missing or non-Long
        // key gives -1 so the move is skipped. Example: move(1, 3) on [1, 2, 3, 4] gives from 0
        // and to 2; removing gives [2, 3, 4] and inserting at 2 gives [2, 3, 1, 4]. The moved id
        // takes the target's index, and the target shifts one slot toward where the moved id came
        // from.
        val from = order.indexOfFirst { fromKey is Long && it == fromKey }
        val to = order.indexOfFirst { toKey is Long && it == toKey }
        if (from >= 0 && to >= 0 && from != to) {
            // A new list is assigned rather than mutated in place, so the state change is observed
            // and displayed is recomputed.
            order = order.toMutableList().apply { add(to, removeAt(from)) }
            tick(view, HapticFeedbackConstants.CLOCK_TICK)
        }
    }

    // Copied to a local so the compiler can smart-cast it after the null checks below, which a
    // delegated property does not allow.
    val loaded = states

    // Only reset the order when the set of trackers changes, so an emission with the
    // same trackers keeps a drafted order.
    LaunchedEffect(loaded) {
        // Example: a draft of [3, 1, 2] with a new emission of [1, 2, 3] keeps the draft. Adding
        // tracker 4 makes the sets differ, so the draft is replaced by the emitted order [1, 2, 3,
        // 4] and any unsaved arrangement is lost.
        if (loaded == null) return@LaunchedEffect
        val ids = loaded.map { it.tracker.id }
        if (ids.toSet() != order.toSet()) order = ids
    }
    // Draft ids with no loaded state are dropped. While the draft is still empty, as before the
    // effect above first runs, the loaded order is shown instead; a null list gives no rows.
    val displayed = remember(loaded, order) {
        val byId = loaded.orEmpty().associateBy { it.tracker.id }
        order.mapNotNull(byId::get).ifEmpty { loaded.orEmpty() }
    }
    // With fewer than two rows there is nothing to swap, so reorder mode is left, for example
    // after the list shrinks to one tracker.
    LaunchedEffect(displayed.size) {
        if (displayed.size < 2) reordering = false
    }

    // In reorder mode the floating button shows a check mark and leaves the mode instead of adding
    // a tracker. The list keeps an extra 96 dp of bottom padding on top of the scaffold inset.
    Scaffold(
        floatingActionButton = {
            FloatingActionButton(
                onClick = { if (reordering) reordering = false else onAddTracker() },
            ) {
                Icon(
                    imageVector = if (reordering) PipIcons.Check else PipIcons.Plus,
                    modifier = Modifier.size(24.dp),
                    contentDescription = if (reordering) "Done reordering" else "New tracker",
                )
            }
        },
    ) { inset ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(
                start = 16.dp,
                top = inset.calculateTopPadding() + 16.dp,
                end = 16.dp,
                bottom = inset.calculateBottomPadding() + 96.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            // The list does not scroll while a tracker is being dragged.
            userScrollEnabled = reorder.draggingKey == null,
        ) {
            item {
                Row(
                    Modifier.fillMaxWidth().padding(bottom = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        if (reordering) "Reordering" else "Plenty Tap",
                        style = MaterialTheme.typography.headlineMedium,
                    )
                    // Leaving reorder mode, here or by the floating button, does not save
                    // anything; the order is saved after each finished drag and each nudge.
                    if (reordering) {
                        TextButton(onClick = { reordering = false }) { Text("Done") }
                    } else {
                        TextButton(onClick = onOpenSettings) { Text("Settings") }
                    }
                }
            }

            if (reordering) {
                item {
                    Text(
                        "Hold a row's handle and drag, or focus the handle and use the accessibility actions to move a tracker. Only the order changes.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }

            // Only a loaded, empty list shows this hint.
            if (loaded != null && loaded.isEmpty()) {
                item {
                    Text(
                        "Nothing to track yet. Tap + to make your first.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // Rows are keyed by tracker id, so animateItem and each row's remembered state follow
            // the tracker when the draft order changes.
            itemsIndexed(displayed, key = { _, it -> it.tracker.id }) { index, state ->
                val id = state.tracker.id
                // The drag offset is applied in graphicsLayer, so the row is drawn shifted without
                // a new layout pass.
                Row(
                    Modifier.animateItem().graphicsLayer { translationY = reorder.translation(id) },
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.weight(1f)) {
                        // The card is not interactive in reorder mode, which turns off its clicks,
                        // swipe and pips; onOpen also checks the mode itself.
                        TrackerCard(
                            state = state,
                            dragging = reorder.draggingKey == id,
                            interactive = !reordering,
                            onOpen = {
                                if (!reordering) onOpenTracker(id)
                            },
                            onStartReorder = {
                                tick(view, confirmConstant())
                                reordering = true
                            },
                            onConsume = {
                                viewModel.consume(id)
                                tick(view, confirmConstant())
                            },
                            onUndo = {
                                viewModel.undo(id)
                                tick(view, confirmConstant())
                            },
                            onCustomAmount = { amountFor = id },
                            onRedeem = { viewModel.redeem(id) },
                        )
                    }
                    // onNudge gets -1 or +1 from the handle's accessibility actions, and a nudge
                    // moves and saves at once. A drag changes only the draft while it runs and
                    // saves when it ends or is cancelled.
                    if (reordering) {
                        DragHandle(
                            label = "Move ${state.tracker.name}",
                            active = reorder.draggingKey == id,
                            canMoveUp = index > 0,
                            canMoveDown = index < displayed.lastIndex,
                            onNudge = { step ->
                                val neighbour = displayed.getOrNull(index + step)
                                if (neighbour != null) {
                                    move(id, neighbour.tracker.id)
                                    save()
                                } else {
                                    // With no neighbour in that direction, the order is left
                                    // unchanged and a reject haptic plays.
                                    tick(view, rejectConstant())
                                }
                            },
                            onDragStart = { reorder.start(id) },
                            onDrag = { delta -> reorder.drag(delta, order) { from, to -> move(from, to) } },
                            onDragEnd = {
                                reorder.stop()
                                save()
                            },
                        )
                    }
                }
            }
        }
    }

    // The dialog follows the displayed list: if the tracker with id amountFor is no longer listed,
    // no dialog is shown, although amountFor keeps its value.
    val dialogTarget = displayed.firstOrNull { it.tracker.id == amountFor }
    if (dialogTarget != null) {
        // BURN trackers are offered "Spend"; every other direction gets "Earn".
        AmountDialog(
            title = dialogTarget.tracker.name,
            verb = if (dialogTarget.tracker.direction == Direction.BURN) "Spend" else "Earn",
            unit = dialogTarget.tracker.unit,
            unitsPerIcon = dialogTarget.unitsPerIcon,
            accent = accentFor(dialogTarget.tracker.colorKey),
            onDismiss = { amountFor = null },
            onConfirm = { units ->
                tick(view, confirmConstant())
                viewModel.record(dialogTarget.tracker.id, units)
            },
        )
    }
}

/** Drag grip for reordering; also offers "Move up" and "Move down" accessibility actions. */
@Composable
private fun DragHandle(
    label: String,
    active: Boolean,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onNudge: (Int) -> Unit,
    onDragStart: () -> Unit,
    onDrag: (Float) -> Unit,
    onDragEnd: () -> Unit,
) {
    // The grip is drawn darker while its own row is being dragged.
    val scheme = MaterialTheme.colorScheme
    val tint = if (active) scheme.onSurface else scheme.outline
    // The pointerInput(Unit) below never restarts, so its gesture handlers would otherwise keep
    // the first composition's lambdas. Reading these updated states makes them call the latest
    // callbacks, with the current index and order.
    val start by rememberUpdatedState(onDragStart)
    val drag by rememberUpdatedState(onDrag)
    val end by rememberUpdatedState(onDragEnd)

    // Actions are rebuilt on each composition, so the first row gets no "Move up" and the last row
    // no "Move down". Each action returns true to report itself as handled.
    val actions = buildList {
        if (canMoveUp) {
            add(CustomAccessibilityAction("Move up") { onNudge(-1); true })
        }
        if (canMoveDown) {
            add(CustomAccessibilityAction("Move down") { onNudge(1); true })
        }
    }

    // The 44 dp square gives the three thin bars a touch target larger than the drawn grip.
    Column(
        Modifier
            .size(44.dp)
            .pointerInput(Unit) {
                // Only the vertical part of each drag is passed on. Each change is consumed so
                // other pointer handlers do not also act on it.
                detectDragGestures(
                    onDragStart = { start() },
                    onDragEnd = { end() },
                    // A cancelled drag ends the same way as a finished one.
                    onDragCancel = { end() },
                    onDrag = { change, dragAmount ->
                        change.consume()
                        drag(dragAmount.y)
                    },
                )
            }
            .semantics {
                contentDescription = label
                customActions = actions
            },
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Three short bars form the grip.
        repeat(3) {
            Box(
                Modifier
                    .width(18.dp)
                    .height(2.dp)
                    .clip(RoundedCornerShape(1.dp))
                    .background(tint),
            )
        }
    }
}

/**
 * Draws one tracker as a card: its name and summary, the pip grid, a reward section for reward
 * trackers, and a footer line. When interactive is false, clicks, long-presses, the swipe and the
 * pip grid are all disabled. While dragging is true, the card is raised with a shadow and uses a
 * surfaceVariant container.
 */
@Composable
private fun TrackerCard(
    state: TrackerState,
    dragging: Boolean,
    interactive: Boolean,
    onOpen: () -> Unit,
    onStartReorder: () -> Unit,
    onConsume: () -> Unit,
    onUndo: () -> Unit,
    onCustomAmount: () -> Unit,
    onRedeem: () -> Unit,
) {
    val format = rememberCurrencyFormat()
    val accent = accentFor(state.tracker.colorKey)

    // The shadow comes before the clip so it is drawn outside the clipped shape. Clipping before
    // combinedClickable keeps the press ripple inside the rounded corners.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(if (dragging) 10.dp else 0.dp, CardDefaults.shape)
            .clip(CardDefaults.shape)
            .combinedClickable(
                enabled = interactive,
                // Long-pressing a card starts reorder mode.
                onLongClickLabel = "Reorder",
                onLongClick = onStartReorder,
                onClick = onOpen,
            ),
        colors = CardDefaults.cardColors(
            containerColor = if (dragging) {
                MaterialTheme.colorScheme.surfaceVariant
            } else {
                MaterialTheme.colorScheme.surface
            },
        ),
    ) {
        Column(
            Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom,
            ) {
                Text(state.tracker.name, style = MaterialTheme.typography.titleMedium)
                // Over-budget summaries take overBudgetColor; all others use the muted
                // onSurfaceVariant.
                Text(
                    text = summary(state, format),
                    style = MaterialTheme.typography.labelLarge,
                    color = if (state.isOverBudget) {
                        overBudgetColor()
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(interactive) {
                        // This block is keyed on interactive, so it restarts when the mode
                        // changes; when interactive is false, no swipe detector runs.
                        if (interactive) {
                            // off tracks only leftward travel in pixels, because each step is
                            // added and capped at 0, so rightward motion cannot build positive
                            // credit. Example: steps of -100, +50 and -150 give -100, -50 and
                            // -200, which is past -176 at the end and opens the amount dialog. A
                            // drag of only +30 stays at 0.
                            var off = 0f
                            detectHorizontalDragGestures(
                                onDragStart = { off = 0f },
                                onHorizontalDrag = { change, amount ->
                                    change.consume()
                                    off = (off + amount).coerceAtMost(0f)
                                },
                                onDragEnd = {
                                    if (off <= -176f) {
                                        // A shorter or cancelled swipe just resets off, and each
                                        // new drag starts from 0 again.
                                        onCustomAmount()
                                    } else {
                                        off = 0f
                                    }
                                },
                                onDragCancel = { off = 0f },
                            )
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // The grid gets its own custom-amount entry only when the card is interactive;
                // otherwise it receives null.
                PipGrid(
                    quotaUnits = state.effectiveQuota,
                    progressUnits = state.progress,
                    unitsPerIcon = state.unitsPerIcon,
                    direction = state.tracker.direction,
                    iconKey = state.tracker.iconKey,
                    onConsume = onConsume,
                    onUndo = onUndo,
                    onCustomAmount = if (interactive) onCustomAmount else null,
                    enabled = interactive,
                    accent = accent,
                )
            }

            // Reward trackers also show what has been cashed in.
            if (state.isReward) {
                RewardSection(state, accent, interactive, onRedeem)
            }

            Text(footer(state), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/**
 * Shows a reward tracker's redemptions and its redeem control. The marker-and-text block appears
 * when something was redeemed this period or a daily cap exists, that is, when redeemsLeftToday is
 * non-null. Below it comes the redeem button if redeeming is possible and the card is interactive.
 * Otherwise the "Ready again tomorrow" notice appears when blocked. If neither applies, nothing is
 * shown, as in reorder mode while redeeming is still allowed.
 */
@Composable
private fun RewardSection(
    state: TrackerState,
    accent: Color,
    interactive: Boolean,
    onRedeem: () -> Unit,
) {
    val scheme = MaterialTheme.colorScheme
    val redeemsLeft = state.redeemsLeftToday

    if (state.redeemedThisPeriod > 0 || redeemsLeft != null) {
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            if (state.redeemedThisPeriod > 0) {
                RedeemedMarkers(
                    count = state.redeemedThisPeriod,
                    iconKey = state.tracker.iconKey,
                    accent = accent,
                )
            }

            // The line is dimmed while blocked until tomorrow and takes the tracker's accent
            // otherwise.
            Text(
                text = redeemedText(state, redeemsLeft),
                style = MaterialTheme.typography.bodySmall,
                color = if (state.redeemBlockedUntilTomorrow) scheme.onSurfaceVariant else accent,
            )
        }
    }
    // Once blocked for the day, the button gives way to a dimmed notice.
    if (state.canRedeem && interactive) {
        Button(
            onClick = onRedeem,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = accent,
                contentColor = contentColorOn(accent),
            ),
        ) {
            Text("Redeem ${state.tracker.rewardName}")
        }
    } else if (state.redeemBlockedUntilTomorrow) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(scheme.surfaceVariant)
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "Ready again tomorrow",
                style = MaterialTheme.typography.labelLarge,
                color = scheme.onSurfaceVariant,
            )
        }
    }
}

/** One accent marker per redemption this period, up to [MAX_MARKERS], then a "+n" count. */
private const val MAX_MARKERS = 8

/**
 * Draws min(count, MAX_MARKERS) accent circles, each with the tracker's icon, followed by "+n" for
 * the rest. Example: 11 redemptions give 8 circles and "+3"; 5 give 5 circles and no count.
 */
@Composable
private fun RedeemedMarkers(
    count: Int,
    iconKey: String,
    accent: Color,
) {
    val glyph = PipIcons.get(iconKey)
    val shown = minOf(count, MAX_MARKERS)
    val overflow = count - shown

    // The text beneath already states the count, so the markers are hidden from accessibility.
    FlowRow(
        modifier = Modifier.clearAndSetSemantics { },
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        repeat(shown) {
            Box(
                Modifier.size(18.dp).clip(CircleShape).background(accent),
                contentAlignment = Alignment.Center,
            ) {
                // An iconKey with no glyph in PipIcons leaves a plain accent dot.
                if (glyph != null) {
                    Icon(
                        imageVector = glyph,
                        contentDescription = null,
                        modifier = Modifier.size(9.dp),
                        tint = contentColorOn(accent),
                    )
                }
            }
        }

        if (overflow > 0) {
            Text(
                text = "+$overflow",
                modifier = Modifier.align(Alignment.CenterVertically),
                style = MaterialTheme.typography.labelSmall,
                color = accent,
            )
        }
    }
}

/** "Cashed in once today", and how much room is left: one short line. */
private fun redeemedText(
    state: TrackerState,
    redeemsLeft: Int?,
): String {
    // Daily trackers say "today"; all others say "this" followed by the period's noun.
    val during = if (state.tracker.period == PeriodType.DAY) "today" else "this ${state.tracker.period.noun}"

    // Example: a daily tracker redeemed once with 2 left reads "Cashed in once today  ·  2 left",
    // and with no cap it reads just "Cashed in once today".
    val cashedIn = when (state.redeemedThisPeriod) {
        0 -> "Not cashed in $during yet"
        1 -> "Cashed in once $during"
        else -> "Cashed in ${state.redeemedThisPeriod} times $during"
    }

    if (redeemsLeft == null) return cashedIn

    // For periods longer than a day the cap still counts per day. For example, 2 redeems left on a
    // weekly tracker read "... · 2 left today".
    val leftWording = if (state.tracker.period == PeriodType.DAY) "left" else "left today"
    // None left reads as "none left" rather than "0 left".
    return if (redeemsLeft == 0) "$cashedIn  ·  none $leftWording" else "$cashedIn  ·  $redeemsLeft $leftWording"
}

/**
 * Builds the card's right-hand summary from pip counts. The cases are checked in order: banked
 * wins over isOverBudget and always reads "saved", and an over-budget tracker reads "over"
 * whatever its direction. Otherwise, BURN trackers count what is left and all others count what is
 * earned.
 */
private fun summary(
    state: TrackerState,
    format: NumberFormat,
): String {
    val head = when {
        state.banked -> {
            val saved = pips(state.progress, state.unitsPerIcon)
            val of = pips(state.effectiveQuota, state.unitsPerIcon)
            "$saved of $of saved"
        }
        state.isOverBudget -> "${pips(state.overflow, state.unitsPerIcon)} over"
        state.tracker.direction == Direction.BURN -> {
            val left = pips(state.remaining, state.unitsPerIcon)
            val of = pips(state.effectiveQuota, state.unitsPerIcon)
            "$left of $of left"
        }
        else -> {
            val earned = pips(state.progress, state.unitsPerIcon)
            val of = pips(state.effectiveQuota, state.unitsPerIcon)
            "$earned of $of earned"
        }
    }
    // Money trackers add effectiveQuota minus progress as a formatted amount, whichever case above
    // produced the head.
    val money = if (state.tracker.unit == TrackerUnit.MONEY) {
        formatMoney(state.effectiveQuota - state.progress, format)
    } else {
        null
    }
    return if (money != null) "$head  ·  $money" else head
}

private fun footer(state: TrackerState): String {
    // The range end is exclusive, so one day is taken off to get the last day shown. Example: a
    // range from 3 Mar up to 10 Mar exclusive reads "3 Mar – 9 Mar", while a daily tracker shows
    // only its start date.
    val through = state.range.endExclusive.minusDays(1)
    val span = if (state.tracker.period == PeriodType.DAY) {
        state.range.start.format(dayMonth)
    } else {
        "${state.range.start.format(dayMonth)} – ${through.format(dayMonth)}"
    }
    return buildString {
        append(state.tracker.period.adjective)
        append("  ·  ")
        append(span)
        // Carried-in units are mentioned only for trackers that are not banked, and only when
        // above zero.
        if (!state.banked && state.carriedIn > 0) {
            append("  ·  ")
            append(pips(state.carriedIn, state.unitsPerIcon))
            append(" rolled over")
        }
    }
}

/** CONFIRM where the platform has it, otherwise a clock tick. */
private fun confirmConstant() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    // Build.VERSION_CODES.R is API 30, the level at which HapticFeedbackConstants gained CONFIRM
    // and REJECT.
    HapticFeedbackConstants.CONFIRM
} else {
    HapticFeedbackConstants.CLOCK_TICK
}

/** REJECT where the platform has it, otherwise a clock tick. */
private fun rejectConstant() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
    HapticFeedbackConstants.REJECT
} else {
    HapticFeedbackConstants.CLOCK_TICK
}

/**
 * Every haptic on this screen goes through the host view, and the boolean from
 * performHapticFeedback is ignored.
 */
private fun tick(
    view: View,
    constant: Int,
) {
    view.performHapticFeedback(constant)
}
