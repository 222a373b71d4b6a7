package com.evernote.android.arch.appstart

/**
 * The app's processes. [processName] is the suffix after the package name (":name") of a forked
 * process; [id] names the process's own preference file.
 */
enum class ProcessType(val id: String, val processName: String, val forked: Boolean) {
    MAIN("main", "", false);

    companion object {
        /** Set once per process by [ProcessNameProvider]; null until then. */
        @JvmStatic
        var currentProcess: ProcessType? = null
    }
}
