/*
 * Shows one tracker's detail screen from the state that DetailViewModel publishes, redrawing
 * whenever that state changes. The tracker-specific state can be null while loading, so each part
 * that needs it checks first, and until then only Back, an empty title, the streak tiles and the
 * chart section appear. Below the header, a summary sentence and an optional money line lead into
 * one of two rows of StatTile cards: reward figures for reward trackers, streak figures for all
 * others. A dated redemption log and a history chart with its caption follow.
 */
package com.solvitro.plentytap.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.solvitro.plentytap.core.model.Direction
import com.solvitro.plentytap.core.model.TrackerUnit
import com.solvitro.plentytap.data.model.EntryNote
import com.solvitro.plentytap.ui.components.HistoryChart
import com.solvitro.plentytap.ui.components.SectionLabel
import com.solvitro.plentytap.ui.components.formatMoney
import com.solvitro.plentytap.ui.components.noun
import com.solvitro.plentytap.ui.components.pips
import com.solvitro.plentytap.ui.components.rememberCurrencyFormat
import com.solvitro.plentytap.ui.theme.accentFor
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Day without zero padding, short month name, four-digit year. DateTimeFormatter is immutable, so
 * this one instance serves every row and every recomposition.
 */
private val logDate = DateTimeFormatter.ofPattern("d MMM yyyy")

/**
 * Takes navigation callbacks instead of navigating itself: onBack for Back, and onEdit with the
 * tracker's id for Edit.
 */
@Composable
fun TrackerDetailScreen(
    onBack: () -> Unit,
    onEdit: (Long) -> Unit,
    viewModel: DetailViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, and each new
    // value triggers recomposition.
    val ui by viewModel.uiState.collectAsStateWithLifecycle()
    // s is null until the tracker's state has loaded, so tracker, and every branch built on
    // either, must handle null.
    val s = ui.state
    val tracker = s?.tracker
    // Uses the "green" key until the tracker's own colour key is known.
    val accent = accentFor(tracker?.colorKey ?: "green")
    val currency = rememberCurrencyFormat()

    Scaffold { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    PaddingValues(
                        start = 16.dp,
                        top = inner.calculateTopPadding() + 16.dp,
                        end = 16.dp,
                        bottom = inner.calculateBottomPadding() + 32.dp,
                    ),
                ),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                TextButton(onClick = onBack) { Text("Back") }
                // Edit appears only when a tracker exists, because onEdit needs its id.
                if (tracker != null) {
                    TextButton(onClick = { onEdit(tracker.id) }) { Text("Edit") }
                }
            }

            Text(tracker?.name ?: "", style = MaterialTheme.typography.headlineMedium)

            s?.let { st ->
                val noun = st.tracker.period.noun
                val upi = st.unitsPerIcon
                Text(
                    when {
                        st.isReward ->
                            "${pips(st.progress, upi)} of ${pips(st.effectiveQuota, upi)} towards ${st.tracker.rewardName}"
                        st.isOverBudget ->
                            "${pips(st.overflow, upi)} over this $noun"
                        st.tracker.direction == Direction.BURN ->
                            "${pips(st.remaining, upi)} of ${pips(st.effectiveQuota, upi)} left this $noun"
                        else ->
                            "${pips(st.progress, upi)} of ${pips(st.effectiveQuota, upi)} earned this $noun"
                    },
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                if (st.tracker.unit == TrackerUnit.MONEY) {
                    // Quota minus progress, so a quota of 50 with progress 12 shows 38. The suffix
                    // reads " left" for BURN trackers and " to go" for all others.
                    val moneyLeft = st.effectiveQuota - st.progress
                    Text(
                        "${formatMoney(moneyLeft, currency)}${if (st.tracker.direction == Direction.BURN) " left" else " to go"}",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // Stats row — different shape for rewards.
            val rs = s?.takeIf { it.isReward }
            // rs is s only when it is a reward tracker. A null s also falls to the else branch,
            // which reads only ui fields.
            if (rs != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    StatTile("Redeemed", ui.redeemedCount.toString(), if (ui.redeemedCount == 1) "time" else "times", Modifier.weight(1f))
                    StatTile("Saved", pips(rs.progress, rs.unitsPerIcon), "of ${pips(rs.effectiveQuota, rs.unitsPerIcon)}", Modifier.weight(1f))
                    StatTile("To go", pips(rs.remaining, rs.unitsPerIcon), if (rs.rewardIsAffordable) "ready" else "more", Modifier.weight(1f))
                }
            } else {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    // periodWord picks the unit, so a streak of 1 reads "period" and a streak of 0
                    // reads "periods".
                    StatTile("Streak", ui.streak.toString(), periodWord(ui.streak), Modifier.weight(1f))
                    StatTile("Best", ui.bestStreak.toString(), periodWord(ui.bestStreak), Modifier.weight(1f))
                    StatTile(
                        "Hit rate",
                        if (ui.periodsClosed == 0) "—" else "${(ui.periodsMet * 100 / ui.periodsClosed)}%",
                        "of ${ui.periodsClosed}",
                        Modifier.weight(1f),
                    )
                }
            }

            // Redemption log.
            if (ui.redemptions.isNotEmpty()) {
                // Parsed once per zone id. A null or invalid id makes ZoneId.of throw, and
                // runCatching turns that into the device's default zone.
                val zone = remember(tracker?.zoneId) {
                    runCatching { ZoneId.of(tracker?.zoneId) }.getOrDefault(ZoneId.systemDefault())
                }
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionLabel("Redeemed")
                    ui.redemptions.forEach { entry ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Shows the reward name stored in the entry's note. A missing or blank
                            // name falls back to "Reward".
                            Text(
                                EntryNote.rewardOf(entry.note)?.takeIf { it.isNotBlank() } ?: "Reward",
                                style = MaterialTheme.typography.bodyMedium,
                            )
                            // Converts the stored instant in the tracker's zone, so the listed day
                            // is the tracker's calendar day rather than the device's.
                            Text(
                                entry.occurredAt.atZone(zone).toLocalDate().format(logDate),
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }
            }

            // History. The line is each period's own quota.
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The heading counts the periods actually in the history list rather than a fixed
                // window.
                SectionLabel(
                    if (ui.history.isEmpty()) "History"
                    else "Last ${ui.history.size} periods",
                )
                // The chart is drawn even for an empty history. Only the caption below it depends
                // on having entries.
                HistoryChart(ui.history, accent)
                if (ui.history.isNotEmpty()) {
                    Text(
                        "Bars are what you used. The line across each is that period's own quota, which moves when leftovers carry in.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * Only exactly 1 is singular; 0 and every other count use the plural.
 */
private fun periodWord(count: Int): String = if (count == 1) "period" else "periods"

/**
 * A surface-coloured card with a small label, a large semibold value and a muted subtitle. The
 * caller passes weight(1f) in modifier, so the three tiles in a row share its width equally.
 */
@Composable
private fun StatTile(label: String, value: String, subtitle: String, modifier: Modifier = Modifier) {
    Card(modifier = modifier, colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            SectionLabel(label)
            Text(value, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.SemiBold)
            Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
