/*
 * Time source: gives the current time and tells whether a duration has passed.
 */
package util.system

interface Clock {
    fun now(): Long

    fun hasElapsed(baseTime: Long, durationMs: Long): Boolean
}
