/*
 * Declares kill() returning Nothing, so callers treat it as never returning.
 */
package app.process

interface ProcessKillable {

    fun kill(): Nothing
}
