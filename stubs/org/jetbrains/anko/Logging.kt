// Stand-in for Anko's logging (org.jetbrains.anko): only the members this app calls.
package org.jetbrains.anko

import android.util.Log

/** A class that logs under its own tag: by default its simple name, cut to the 23 characters Log allows. */
interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

/** Logs the message at INFO; the message is built only when INFO is loggable for the tag. */
fun AnkoLogger.info(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
        Log.i(loggerTag, message().toString())
    }
}

/** Logs the message at ERROR; the message is built only when ERROR is loggable for the tag. */
fun AnkoLogger.error(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        Log.e(loggerTag, message().toString())
    }
}

/** Logs the message, and the throwable's trace, at ERROR. */
fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        Log.e(loggerTag, message.toString(), thr)
    }
}
