/*
 * Exposes the stored theme mode and dynamic-colour setting to the settings UI as StateFlows, and
 * passes each change straight to AppPreferences without keeping any state of its own.
 */
package com.solvitro.plentytap.ui.settings

import androidx.lifecycle.ViewModel
import com.solvitro.plentytap.data.prefs.AppPreferences
import com.solvitro.plentytap.data.prefs.ThemeMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val preferences: AppPreferences,
) : ViewModel() {

    val themeMode: StateFlow<ThemeMode> = preferences.themeMode
    val dynamicColor: StateFlow<Boolean> = preferences.dynamicColor

    fun setThemeMode(mode: ThemeMode) = preferences.setThemeMode(mode)
    fun setDynamicColor(enabled: Boolean) = preferences.setDynamicColor(enabled)
}
