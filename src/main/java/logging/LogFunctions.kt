package logging

import android.util.Log

/** Logs a message at info level under the app's tag. */
fun logInfo(message: String?) = Logger.log(Log.INFO, null, null, message)

/** Logs a message and the error that came with it at error level under the app's tag. */
fun logError(message: String?, throwable: Throwable? = null) = Logger.log(Log.ERROR, null, throwable, message)
