package app.time

import java.util.concurrent.TimeUnit

/**
 * Represents an independent clock that measures a time, used to query time marks.
 */
public abstract class TimeSource(protected val unit: TimeUnit) {
    /**
     * Captures a time mark in this time source that advances as time goes by.
     */
    public open fun markNow(): TimeMark = ElapsedMark(System.nanoTime(), this)

    /**
     * Remembers the moment it was created and reports the time passed since then in nanoseconds.
     */
    private class ElapsedMark(private val startedAt: Long, private val timeSource: TimeSource) : TimeMark() {
        // The raw nanoTime difference is already in nanoseconds, whatever the source's unit.
        override fun elapsedNow(): Double =
            (System.nanoTime() - startedAt).toDouble()
    }
}
