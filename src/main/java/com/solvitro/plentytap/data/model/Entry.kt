package com.solvitro.plentytap.data.model

import java.time.Instant

/**
 * Counter mutation recorded for a tracker.
 *
 * [occurredAt] is the time the event happened; [note] optionally marks how the entry was
 * created (see [EntryNote]).
 */
data class Entry(
    val id: Long = 0L,
    val trackerId: Long,
    val occurredAt: Instant,
    val amount: Long,
    val note: String? = null,
)
