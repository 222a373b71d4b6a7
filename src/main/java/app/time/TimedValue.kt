/*
 * Pairs a value with a duration in nanoseconds. toString shows the duration in a unit chosen from
 * its size, and equals and hashCode compare both parts.
 */
package app.time

import java.util.concurrent.TimeUnit

class TimedValue<out T>(val value: T, val duration: Double) {
    /**
     * Returns a string representation of this timed value.
     *
     * Example: `TimedValue(value=1, duration=100ms)`
     */
    override fun toString(): String {
        // Infinite durations print through Double.toString, and both 0.0 and -0.0 print as 0s.
        val durationText = if (duration.isInfinite()) {
            duration.toString()
        } else if (duration == 0.0) {
            "0s"
        } else {
            val absNanos = if (duration < 0) -duration else duration
            val absValue = Duration.convertNanos(absNanos, TimeUnit.NANOSECONDS)
            // Pick the display unit, the number of decimals and whether scientific notation is used
            var unit = TimeUnit.NANOSECONDS
            var decimals = 0
            var scientific = false
            // The thresholds are in nanoseconds: for example, 2.5e5 falls under 1e6 and shows as
            // 250us. Values below 1e-6, or from 8.64e20 (ten million days) upward, use scientific
            // notation.
            when {
                absValue < 1e-6 -> {
                    unit = TimeUnit.SECONDS
                    scientific = true
                }
                absValue < 1 -> decimals = 7
                absValue < 1e3 -> {}
                absValue < 1e6 -> unit = TimeUnit.MICROSECONDS
                absValue < 1e9 -> unit = TimeUnit.MILLISECONDS
                absValue < 1e12 -> unit = TimeUnit.SECONDS
                absValue < 6e13 -> unit = TimeUnit.MINUTES
                absValue < 3.6e15 -> unit = TimeUnit.HOURS
                absValue < 8.64e20 -> unit = TimeUnit.DAYS
                else -> {
                    unit = TimeUnit.DAYS
                    scientific = true
                }
            }
            // The signed value is converted, so the sign survives: -1.5e9 becomes -1.5 seconds,
            // which prints with 2 decimals as -1.50s.
            val valueInUnit = Duration.convertNanos(duration, unit)
            val number = when {
                scientific -> DurationFormat.formatScientific(valueInUnit)
                // Only values from 1e-6 up to 1 nanosecond take this path, trimmed to at most 7
                // decimals; for example, 0.5 gives 0.5ns.
                decimals > 0 -> DurationFormat.formatDecimals(valueInUnit, decimals)
                else -> {
                    val abs = Math.abs(valueInUnit)
                    val fractionDigits = when {
                        abs < 1 -> 3
                        abs < 10 -> 2
                        abs < 100 -> 1
                        else -> 0
                    }
                    DurationFormat.formatFixed(valueInUnit, fractionDigits)
                }
            }
            val suffix = when (unit) {
                TimeUnit.NANOSECONDS -> "ns"
                TimeUnit.MICROSECONDS -> "us"
                TimeUnit.MILLISECONDS -> "ms"
                TimeUnit.SECONDS -> "s"
                TimeUnit.MINUTES -> "m"
                TimeUnit.HOURS -> "h"
                TimeUnit.DAYS -> "d"
            }
            number + suffix
        }
        return StringBuilder("TimedValue(value=")
            .append(value)
            .append(", duration=")
            .append(durationText)
            .append(")").toString()
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is TimedValue<*> && value == other.value && duration.compareTo(other.duration) == 0

    override fun hashCode(): Int {
        val result = value?.hashCode() ?: 0
        val temp = duration.toBits()
        // Folds the 64-bit pattern into an Int by xoring its two halves.
        return result * 31 + (temp xor (temp ushr 32)).toInt()
    }
}
