package com.solvitro.plentytap.data.model

/**
 * Convenções de `note` de [Entry]:
 *
 * - [UNDO_PREFIX] `"undo:<entryId>"` — desfaz o lançamento `<entryId>`.
 * - [TAKE_BACK] `"takeback"`.
 * - [REDEEM_PREFIX] `"redeem:<rewardName>"` — redenção de recompensa.
 */
object EntryNote {
    const val UNDO_PREFIX: String = "undo:"
    const val REDEEM_PREFIX: String = "redeem:"
    const val TAKE_BACK: String = "takeback"

    /**
     * For example, undo(42) gives "undo:42".
     */
    fun undo(entryId: Long): String = "$UNDO_PREFIX$entryId"

    /**
     * rewardOf removes only this prefix, so names containing colons come back intact; an empty
     * name comes back as "", not null.
     */
    fun redeem(rewardName: String): String = "$REDEEM_PREFIX$rewardName"

    /** Extrai o nome da recompensa de uma nota `redeem:<nome>`, senão `null`. */
    fun rewardOf(note: String?): String? = note?.takeIf { it.startsWith(REDEEM_PREFIX) }?.removePrefix(REDEEM_PREFIX)
}
