/*
 * Converts Double amounts between TimeUnits.
 */
package app.time

import java.util.concurrent.TimeUnit

internal object DurationConversions {

    fun convert(value: Double, sourceUnit: TimeUnit, targetUnit: TimeUnit): Double {
        val sourceToTargetScale = targetUnit.convert(1, sourceUnit)
        // Converting to a coarser unit truncates the factor to 0, as with nanoseconds to seconds,
        // so the code divides by the reverse factor, 1e9, instead.
        return if (sourceToTargetScale > 0)
            value * sourceToTargetScale
        else
            value / sourceUnit.convert(1, targetUnit)
    }
}
