/*
 * A Thread that runs the given lambda; the internal constructor limits creation to this module.
 */
package app.thread

class InvokeThread internal constructor(private val task: () -> Unit) : Thread() {
    override fun run() {
        task.invoke()
    }
}
