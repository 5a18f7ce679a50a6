package com.solvitro.plentytap.data.sync

import android.content.Context
import android.content.SharedPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Persists the commandIds of writes the phone has already applied, so a command that reaches the
 * phone twice is absorbed rather than double-applied. Stored as a separator-joined string in
 * `SharedPreferences`, so it survives process death.
 */
@Singleton
class CommandLog @Inject constructor(
    @ApplicationContext context: Context,
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Records [commandId] and returns whether it was NEW (i.e. safe to apply) — `false` means it
     * was already applied and must be ignored.
     */
    @Synchronized
    fun claim(commandId: String): Boolean {
        // An unset or empty value splits to a single empty string, which the filter drops.
        val seen = prefs.getString(KEY_SEEN, "").orEmpty().split(SEPARATOR).filter { it.isNotEmpty() }
        if (commandId in seen) return false
        // Only the newest CAPACITY ids are kept, so an id older than that is treated as new if it
        // arrives again.
        prefs.edit().putString(KEY_SEEN, (seen + commandId).takeLast(CAPACITY).joinToString(SEPARATOR)).apply()
        return true
    }

    private companion object {
        const val FILE = "plentytap_wear_commands"
        const val KEY_SEEN = "seen"
        const val CAPACITY = 40
        const val SEPARATOR = ","
    }
}
