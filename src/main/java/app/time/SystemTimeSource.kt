/*
 * Forwards markNow and toString to MonotonicTimeSource, so callers get marks based on nanoTime.
 */
package app.time

object SystemTimeSource {
    private val source = MonotonicTimeSource
    fun markNow(): TimeMark = source.markNow()
    override fun toString(): String = source.toString()
}
