/*
 * Shows one chip per ThemeMode and a dynamic colour switch, both reading and writing through
 * SettingsViewModel. Each tap calls a setter, and the screen redraws when the view model's flows
 * change. The activity collects the same two flows from its own SettingsViewModel to pick the
 * app's theme.
 */
package com.solvitro.plentytap.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solvitro.plentytap.data.prefs.ThemeMode
import com.solvitro.plentytap.ui.components.ChoiceChip
import com.solvitro.plentytap.ui.components.SectionLabel

@Composable
fun SettingsScreen(
    onBack: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel(),
) {
    // Both flows are collected only while the screen is at least started.
    val themeMode by viewModel.themeMode.collectAsStateWithLifecycle()
    val dynamicColor by viewModel.dynamicColor.collectAsStateWithLifecycle()

    Scaffold { inner ->
        Column(
            modifier = Modifier.fillMaxSize().padding(inner).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            TextButton(onClick = onBack) { Text("Back") }
            Text("Settings", style = MaterialTheme.typography.headlineMedium)
            SectionLabel("Theme")
            // A plain Row rather than a flow row, so the three chips sit on one line.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                ThemeMode.entries.forEach { mode ->
                    ChoiceChip(label(mode), themeMode == mode, { viewModel.setThemeMode(mode) })
                }
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Dynamic colour", Modifier.weight(1f))
                // The switch passes its new checked state straight to setDynamicColor.
                Switch(checked = dynamicColor, onCheckedChange = viewModel::setDynamicColor)
            }
        }
    }
}

/**
 * An exhaustive when over the enum, so a new ThemeMode does not compile until it gets a label
 * here.
 */
private fun label(mode: ThemeMode): String = when (mode) {
    ThemeMode.SYSTEM -> "System"
    ThemeMode.LIGHT -> "Light"
    ThemeMode.DARK -> "Dark"
}
