package app.time

import java.util.concurrent.TimeUnit

class Duration : Comparable<Duration> {
    /**
     * convertNanos(1_500_000.0, MILLISECONDS) returns 1.5, keeping the fraction as a Double.
     */
    companion object {
        /**
         * Converts a value given in nanoseconds to the specified [unit].
         */
        public fun convertNanos(value: Double, unit: TimeUnit) = DurationConversions.convert(value, TimeUnit.NANOSECONDS, unit)
    }

    override fun compareTo(other: Duration): Int = 0
}
