/*
 * Wraps LogcatLogger as loggers bound to one tag, plus static helpers that log with no tag. Six
 * level methods (logDebug, logInfo, logWarn, logError, logVerbose and wtf) each ask
 * LogcatLogger.isLoggable at their priority and, if allowed, send the message text, this
 * instance's tag and an optional Throwable to LogcatLogger.log. Every other level method, short or
 * long named, just forwards to one of the logX methods. println alone goes through the instance's
 * own LogcatLogger. The companion helpers build their text with String.format and pass a null tag.
 */
package app.log

import android.util.Log
import java.util.Locale
import app.device.LogcatLogger

/**
 * Logger for one tag, made by forClass, forTag or the two-argument constructor.
 */
class AppLogger private constructor(private val tag: String) {
    /** The form the callers construct it in; the second argument is always null and is not read. */
    constructor(tag: String, @Suppress("UNUSED_PARAMETER") unused: Any?) : this(tag)

    /**
     * A LogcatLogger bound to the same tag; only println uses it, while the level methods call
     * LogcatLogger's static functions.
     */
    private val logger = LogcatLogger(tag)

    fun debug(message: Any?) {
        logDebug(message, null)
    }

    /**
     * The text comes from Kotlin's Any?.toString, so a null message logs "null" instead of
     * throwing, and it is built only after isLoggable allows DEBUG.
     */
    fun logDebug(message: Any?, t: Throwable?) {
        if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
            LogcatLogger.log(Log.DEBUG, tag, t, message.toString())
        }
    }

    fun error(message: Any?) {
        logError(message, null)
    }

    fun logError(message: Any?, t: Throwable?) {
        if (LogcatLogger.isLoggable(Log.ERROR, null)) {
            LogcatLogger.log(Log.ERROR, tag, t, message.toString())
        }
    }

    /**
     * Logs at Log.ASSERT, the highest Android priority; unlike the other levels it has no
     * one-argument form.
     */
    fun wtf(message: Any?, t: Throwable?) {
        if (LogcatLogger.isLoggable(Log.ASSERT, null)) {
            LogcatLogger.log(Log.ASSERT, tag, t, message.toString())
        }
    }

    fun info(message: Any?) {
        logInfo(message, null)
    }

    fun logInfo(message: Any?, t: Throwable?) {
        if (LogcatLogger.isLoggable(Log.INFO, null)) {
            LogcatLogger.log(Log.INFO, tag, t, message.toString())
        }
    }

    /**
     * Unlike the level methods, this accepts any Android priority, makes no isLoggable check of
     * its own and hands null as the last argument to the instance logger.
     */
    fun println(priority: Int, msg: String) {
        logger.println(priority, tag, msg, null)
    }

    fun warn(message: Any?) {
        logWarn(message, null)
    }

    fun logWarn(message: Any?, t: Throwable?) {
        if (LogcatLogger.isLoggable(Log.WARN, null)) {
            LogcatLogger.log(Log.WARN, tag, t, message.toString())
        }
    }

    fun logVerbose(message: Any?, t: Throwable?) {
        if (LogcatLogger.isLoggable(Log.VERBOSE, null)) {
            LogcatLogger.log(Log.VERBOSE, tag, t, message.toString())
        }
    }

    /** The short names that callers also use for the levels above. */
    fun d(message: Any?, t: Throwable?) = logDebug(message, t)

    fun debug(message: Any?, t: Throwable?) = logDebug(message, t)

    fun i(message: Any?, t: Throwable?) = logInfo(message, t)

    fun info(message: Any?, t: Throwable?) = logInfo(message, t)

    fun error(message: Any?, t: Throwable?) = logError(message, t)

    fun w(message: Any?, t: Throwable?) = logWarn(message, t)

    fun warn(message: Any?, t: Throwable?) = logWarn(message, t)

    @JvmOverloads
    fun e(message: Any?, t: Throwable? = null) = logError(message, t)

    fun logWarning(message: Any?, t: Throwable?) = logWarn(message, t)

    /**
     * trace logs at VERBOSE and notice at INFO, both without a Throwable.
     */
    fun trace(message: Any?) = logVerbose(message, null)

    fun notice(message: Any?) = logInfo(message, null)

    /**
     * These methods log through LogcatLogger directly rather than a tagged instance. They format with
     * Locale.US, so numbers read the same whatever the device locale is.
     */
    companion object {
        // The format runs only after isLoggable allows DEBUG, so disabled levels skip the
        // formatting cost; e.g. debug("took %d ms", 42) logs "took 42 ms". Without @JvmStatic,
        // Java reaches it through AppLogger.Companion.
        fun debug(format: String, vararg args: Any?) {
            run {
                if (LogcatLogger.isLoggable(Log.DEBUG, null)) {
                    LogcatLogger.log(Log.DEBUG, null, null, String.format(Locale.US, format, *args))
                }
            }
        }

        fun error(format: String, vararg args: Any?) {
            run {
                if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                    LogcatLogger.log(Log.ERROR, null, null, String.format(Locale.US, format, *args))
                }
            }
        }

        // The Throwable comes first so the vararg can stay last; here it must be non-null, whereas
        // verboseWithThrowable accepts null.
        @JvmStatic

        fun errorWithThrowable(t: Throwable, format: String, vararg args: Any?) {
            run {
                if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                    LogcatLogger.log(Log.ERROR, null, t, String.format(Locale.US, format, *args))
                }
            }
        }

        /**
         * Create log with class name tag.
         *
         * @param clazz Class name tag
         */
        @JvmStatic
        fun forClass(clazz: Class<*>) = AppLogger(clazz.simpleName)

        // getLogger and create are aliases of forClass; each call builds a new AppLogger, with no
        // caching.
        @JvmStatic

        fun getLogger(clazz: Class<*>) = forClass(clazz)

        @JvmStatic

        fun create(clazz: Class<*>) = forClass(clazz)

        /** Logs a message as it is, at DEBUG. */
        @JvmStatic
        fun log(message: String) = LogcatLogger.log(Log.DEBUG, null, null, message)

        @JvmStatic

        fun isLoggable(priority: Int, t: Throwable?) = LogcatLogger.isLoggable(priority, t)

        // A straight pass-through: no level check and no formatting, and the tag may be null.
        @JvmStatic

        fun log(priority: Int, tag: String?, t: Throwable?, message: String?) = LogcatLogger.log(priority, tag, t, message)

        /**
         * Create log with tag.
         *
         * @param tag Log tag
         */
        @JvmStatic
        fun forTag(tag: String) = AppLogger(tag)

        // Like debug, error and warn, this has no @JvmStatic, while verbose and
        // verboseWithThrowable do.
        fun info(format: String, vararg args: Any?) {
            run {
                if (LogcatLogger.isLoggable(Log.INFO, null)) {
                    LogcatLogger.log(Log.INFO, null, null, String.format(Locale.US, format, *args))
                }
            }
        }

        @JvmStatic

        fun verbose(format: String, vararg args: Any?) {
            run {
                if (LogcatLogger.isLoggable(Log.VERBOSE, null)) {
                    LogcatLogger.log(Log.VERBOSE, null, null, String.format(Locale.US, format, *args))
                }
            }
        }

        @JvmStatic

        fun verboseWithThrowable(t: Throwable?, format: String, vararg args: Any?) {
            run {
                if (LogcatLogger.isLoggable(Log.VERBOSE, null)) {
                    LogcatLogger.log(Log.VERBOSE, null, t, String.format(Locale.US, format, *args))
                }
            }
        }

        // A format that needs more arguments than were passed makes String.format throw, and that
        // exception reaches the caller.
        fun warn(format: String, vararg args: Any?) {
            run {
                if (LogcatLogger.isLoggable(Log.WARN, null)) {
                    LogcatLogger.log(Log.WARN, null, null, String.format(Locale.US, format, *args))
                }
            }
        }
    }
}
