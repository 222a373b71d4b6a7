/*
 * Formats Doubles with root-locale symbols and half-up rounding, in fixed, trimmed-decimal or
 * scientific form, keeping DecimalFormat instances per thread.
 */
package app.time

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.concurrent.getOrSet

internal object DurationFormat {
    private fun createFormat(minimumFractionDigits: Int): DecimalFormat {
        return DecimalFormat("0", symbolsNoPlus).apply {
            // Setting the minimum also raises the maximum, so the output has exactly that many
            // fraction digits; for example, 0.125 with 2 gives 0.13.
            if (minimumFractionDigits > 0)
                this.minimumFractionDigits = minimumFractionDigits
            this.roundingMode = RoundingMode.HALF_UP
        }
    }

    private val symbolsNoPlus: DecimalFormatSymbols
    private val symbolsPlus: DecimalFormatSymbols

    init {
        val locale = Locale.ROOT
        symbolsNoPlus = DecimalFormatSymbols(locale).apply { exponentSeparator = "e" }
        symbolsPlus = DecimalFormatSymbols(locale).apply { exponentSeparator = "e+" }
    }

    private val decimalFormats = Array(4) { ThreadLocal<DecimalFormat>() }
    private val scientificFormat = ThreadLocal<DecimalFormat>()

    fun formatScientific(value: Double): String {
        val format = scientificFormat.getOrSet { DecimalFormat("0E0", symbolsNoPlus).apply { minimumFractionDigits = 2 } }
        // The e+ separator is used only when the exponent is zero or positive, so 1234.5 gives
        // 1.23e+3 and 0.00012 gives 1.20e-4.
        format.decimalFormatSymbols = if (value >= 1 || value <= -1) symbolsPlus else symbolsNoPlus
        return format.format(value)
    }

    fun formatFixed(value: Double, decimals: Int): String {
        // Formats for 0 to 3 decimals are cached per thread; larger counts get a new instance on
        // each call.
        val format = if (decimals < decimalFormats.size) {
            decimalFormats[decimals].getOrSet { createFormat(decimals) }
        } else {
            createFormat(decimals)
        }
        return format.format(value)
    }

    fun formatDecimals(value: Double, decimals: Int): String {
        // Only a maximum is set, so trailing zeros are dropped: 0.5 with 7 decimals gives 0.5.
        val format = createFormat(0)
        format.maximumFractionDigits = decimals
        return format.format(value)
    }
}
