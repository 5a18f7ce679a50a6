package com.solvitro.plentytap.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.text.NumberFormat
import java.util.Locale

/** Formats a minor-unit amount (e.g. cents) as a currency string. */
fun formatMoney(minor: Long, format: NumberFormat): String = format.format(minor / 100.0)

/**
 * With no remember key, the locale from first composition is kept afterwards.
 */
@Composable
fun rememberCurrencyFormat(): NumberFormat =
    remember { NumberFormat.getCurrencyInstance(Locale.getDefault()) }
