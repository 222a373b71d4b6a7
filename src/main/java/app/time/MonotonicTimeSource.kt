/*
 * Single nanosecond TimeSource whose marks come from the inherited System.nanoTime-based markNow.
 */
package app.time

import java.util.concurrent.TimeUnit

object MonotonicTimeSource : TimeSource(TimeUnit.NANOSECONDS) {
    override fun toString(): String = "TimeSource(System.nanoTime())"
}
