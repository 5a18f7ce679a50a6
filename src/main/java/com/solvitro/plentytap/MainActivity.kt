/*
 * Hosts the whole app in one activity: it collects the theme mode and dynamic-colour flag from a
 * SettingsViewModel, turns them into PlentyTapTheme's arguments, and draws the navigation graph
 * inside that theme. Screens never navigate themselves. Each screen gets callbacks that the graph
 * turns into navigate or popBackStack calls on one shared controller, with routes such as
 * "detail/$id" and "editor/$id" carrying the tracker id.
 */
package com.solvitro.plentytap

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.solvitro.plentytap.data.prefs.ThemeMode
import com.solvitro.plentytap.ui.detail.TrackerDetailScreen
import com.solvitro.plentytap.ui.editor.EditorOutcome
import com.solvitro.plentytap.ui.editor.EditorScreen
import com.solvitro.plentytap.ui.home.HomeScreen
import com.solvitro.plentytap.ui.settings.SettingsScreen
import com.solvitro.plentytap.ui.settings.SettingsViewModel
import com.solvitro.plentytap.ui.theme.PlentyTapTheme
import dagger.hilt.android.AndroidEntryPoint

/** The launcher activity: the themed navigation graph of home, detail, editor and settings. */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Scoped to the activity, so it survives configuration changes and keeps supplying the theme
     * while the user moves between destinations.
     */
    private val settings: SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Collected only while the activity is at least started; each new value recomposes the
            // theme below.
            val themeMode by settings.themeMode.collectAsStateWithLifecycle()
            val dynamicColor by settings.dynamicColor.collectAsStateWithLifecycle()
            PlentyTapTheme(
                darkTheme = when (themeMode) {
                    // SYSTEM defers to the device's dark mode setting instead of forcing one.
                    ThemeMode.SYSTEM -> isSystemInDarkTheme()
                    ThemeMode.LIGHT -> false
                    ThemeMode.DARK -> true
                },
                dynamicColor = dynamicColor,
            ) {
                PlentyTapNavHost()
            }
        }
    }
}

/**
 * Shared by both routes that carry an id. LongType parses the path segment, so whatever callers
 * put after "detail/" or "editor/" must read as a Long.
 */
private val trackerIdArgument = listOf(navArgument("trackerId") { type = NavType.LongType })

@Composable
private fun PlentyTapNavHost() {
    val nav = rememberNavController()
    // SAVED pops only the editor, returning to whichever screen opened it. ARCHIVED pops
    // everything above home, so the detail screen of the archived tracker goes too. The trailing
    // Unit discards popBackStack's Boolean so the lambda returns Unit.
    val onEditorDone = { outcome: EditorOutcome ->
        when (outcome) {
            EditorOutcome.SAVED -> nav.popBackStack()
            EditorOutcome.ARCHIVED -> nav.popBackStack("home", inclusive = false)
        }
        Unit
    }
    NavHost(navController = nav, startDestination = "home") {
        composable("home") {
            HomeScreen(
                onAddTracker = { nav.navigate("editor") },
                onOpenTracker = { id -> nav.navigate("detail/$id") },
                onOpenSettings = { nav.navigate("settings") },
            )
        }
        composable("detail/{trackerId}", arguments = trackerIdArgument) {
            TrackerDetailScreen(
                onBack = { nav.popBackStack() },
                onEdit = { id -> nav.navigate("editor/$id") },
            )
        }
        composable("editor") {
            EditorScreen(onBack = { nav.popBackStack() }, onDone = onEditorDone)
        }
        // Same editor and callbacks as the route above; only the presence of trackerId tells
        // creating and editing apart.
        composable("editor/{trackerId}", arguments = trackerIdArgument) {
            EditorScreen(onBack = { nav.popBackStack() }, onDone = onEditorDone)
        }
        composable("settings") {
            SettingsScreen(onBack = { nav.popBackStack() })
        }
    }
}
