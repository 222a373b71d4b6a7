/*
 * Shortens counts for display: plain digits below 10,000, tenths of 万 up to a cap, and a fixed
 * label above it.
 */
package com.obnevio.lightnote.util

import java.text.DecimalFormat

object CountFormatter {
    fun formatCount(count: Long): String = formatWithCap(count, 99_000, "9.9 万+")

    fun formatLargeCount(count: Long): String = formatWithCap(count, 999_000, "99.9 万+")

    private val decimalFormat by lazy { DecimalFormat("0.0") }

    private fun formatWithCap(
        value: Long,
        cap: Int,
        fallback: String,
    ): String = when {
        value < 10_000 -> value.toString()
        // Example: 12345 becomes "1.2 万"; 99,001 exceeds the 99,000 cap and yields "9.9 万+".
        value > cap -> fallback
        else -> "${decimalFormat.format(value.toFloat() / 10_000)} 万"
    }
}
