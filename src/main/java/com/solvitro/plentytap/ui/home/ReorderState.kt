package com.solvitro.plentytap.ui.home

import androidx.compose.foundation.lazy.LazyListItemInfo
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * Drives a drag-to-reorder list.
 *
 * The item being dragged follows the finger ([translation] returns the offset from its resting spot),
 * while [drag] reports swaps with the peers it passes.
 */
class ReorderState(private val listState: LazyListState) {

    /** Item currently being dragged, or null when idle. */
    var draggingKey by mutableStateOf<Any?>(null)
        private set

    // Accumulated finger travel since the drag started.
    private var distance by mutableFloatStateOf(0f)
    // The dragged item's resting slot, captured once at start.
    private var anchorOffset = 0
    private var anchorSize = 0

    private fun visible(key: Any?): LazyListItemInfo? =
        listState.layoutInfo.visibleItemsInfo.firstOrNull { it.key == key }

    fun start(key: Any) {
        // A key that isn't currently laid out can't start a drag, so draggingKey stays null.
        val item = visible(key) ?: return
        // The resting slot is measured once; later swaps move the item's layout offset but not
        // this anchor.
        anchorOffset = item.offset
        anchorSize = item.size
        distance = 0f
        draggingKey = key
    }

    fun stop() {
        draggingKey = null
        distance = 0f
    }

    /** Pixels to apply as a translation for [key] — the live one for the dragged item, 0 for the rest. */
    fun translation(key: Any): Float {
        if (key != draggingKey) return 0f
        val item = visible(key) ?: return 0f
        // Resting offset plus finger travel minus the current layout offset keeps the item under
        // the finger even after swaps move its slot.
        return anchorOffset + distance - item.offset
    }

    /**
     * Advance the drag and swap positions. Only neighbours within [movableKeys] are considered.
     */
    fun drag(delta: Float, movableKeys: List<Any>, onMove: (Any, Any) -> Unit) {
        val key = draggingKey ?: return
        distance += delta
        // Travel still accumulates while the dragged item is scrolled out of view; only the swap
        // check is skipped.
        val current = visible(key) ?: return
        val top = anchorOffset + distance
        val bottom = anchorSize + top
        val peers = listState.layoutInfo.visibleItemsInfo
            .filter { it.key != key && it.key in movableKeys }
        // Swap once an edge crosses a peer's midpoint: the bottom edge going down, the top edge going up.
        val target = peers.filter { it.index > current.index && bottom > it.offset + it.size / 2f }
            .maxByOrNull { it.index }
            ?: peers.filter { it.index < current.index && top < it.offset + it.size / 2f }
                .minByOrNull { it.index }
            ?: return
        onMove(key, target.key)
    }
}

/** A [ReorderState] for [listState], kept across recompositions. */
@Composable
fun rememberReorderState(listState: LazyListState): ReorderState = remember(listState) { ReorderState(listState) }
