package com.solvitro.plentytap.data.sync

/**
 * The phone ↔ watch link protocol: the paths both apps exchange and the compact
 * encoding of the command payloads.
 */
object WearSync {
    /** Current tracker state, published at this path. */
    const val PATH_SUMMARY = "/plentytap/summary"

    /** Consume command path. */
    const val PATH_CONSUME = "/plentytap/consume"

    /** Undo command path. */
    const val PATH_UNDO = "/plentytap/undo"

    /** Redeem command path. */
    const val PATH_REDEEM = "/plentytap/redeem"

    /** Capability name of the phone app. */
    const val CAPABILITY_PHONE_APP = "plentytap_phone_app"

    /** Upper bound on the number of trackers in a summary. */
    const val MAX_TRACKERS = 8

    // Summary-level keys.
    const val KEY_TRACKERS = "trackers"
    const val KEY_SEQUENCE = "seq"

    // Per-tracker keys inside the summary map.
    const val KEY_ID = "id"
    const val KEY_NAME = "name"
    const val KEY_USED_LEGACY = "used"
    const val KEY_QUOTA_LEGACY = "quota"
    const val KEY_USED_UNITS = "usedUnits"
    const val KEY_QUOTA_UNITS = "quotaUnits"
    const val KEY_UNITS_PER_ICON = "perIcon"
    const val KEY_DIRECTION = "direction"
    const val KEY_BANKED = "banked"
    const val KEY_REWARD_NAME = "reward"
    const val KEY_REDEEMS_LEFT_TODAY = "redeemsLeft"
    const val KEY_REDEEMED_PERIOD = "redeemedPeriod"
    const val KEY_REDEEM_DAY = "redeemDay"
    const val KEY_ICON = "icon"
    const val KEY_COLOR = "color"
    const val KEY_PERIOD = "period"

    /** `redeemsLeft` value meaning "no daily limit". */
    const val REDEEMS_UNLIMITED = -1

    /** A command addressed to one tracker, sent as `trackerId|commandId`. */
    data class Command(val trackerId: Long, val commandId: String)

    /** Encodes a command as `trackerId|commandId`. */
    fun encodeCommand(trackerId: Long, commandId: String): ByteArray =
        "$trackerId|$commandId".toByteArray(Charsets.UTF_8)

    /**
     * Returns null instead of throwing on any malformed payload. For example, "42|abc" decodes to
     * Command(42, "abc"), while "42|a|b", "x|abc" and "42|" all give null.
     */
    fun decodeCommand(payload: ByteArray): Command? {
        val parts = String(payload, Charsets.UTF_8).split('|')
        /**
         * Exactly one separator is required, so a commandId that itself contains '|' is rejected
         * even though encodeCommand would still produce it.
         */
        if (parts.size != 2) return null
        val trackerId = parts[0].toLongOrNull() ?: return null
        val commandId = parts[1]
        /**
         * An empty or whitespace-only commandId is refused; the trackerId may be any Long,
         * including negative.
         */
        if (commandId.isBlank()) return null
        return Command(trackerId, commandId)
    }
}
