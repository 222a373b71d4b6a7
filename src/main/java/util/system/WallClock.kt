/*
 * System-clock Clock: hasElapsed is true once now reaches base plus duration.
 */
package util.system

object WallClock : Clock {
    override fun now(): Long = System.currentTimeMillis()

    override fun hasElapsed(baseTime: Long, durationMs: Long): Boolean =
        now() >= baseTime + durationMs
}
