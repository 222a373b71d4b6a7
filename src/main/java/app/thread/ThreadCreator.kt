/*
 * Builds an InvokeThread and applies the optional settings before the optional start, since daemon
 * status can only be changed before a thread starts.
 */
package app.thread

object ThreadCreator {
    @JvmStatic
    fun create(start: Boolean = true, daemon: Boolean = false, loader: ClassLoader? = null,
        name: String? = null, priority: Int = -1, task: () -> Unit): Thread = InvokeThread(task).apply {
        if (daemon) isDaemon = true
        // A non-positive priority, such as the default -1, keeps the priority inherited from the
        // creating thread.
        if (priority > 0) this.priority = priority
        if (name != null) this.name = name
        if (loader != null) contextClassLoader = loader
        if (start) start()
    }
}
