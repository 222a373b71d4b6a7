package app.log

import android.util.Log
import java.util.Locale
import app.device.Logger2

/**
 * Logger for one tag, made by forClass, forTag or the two-argument constructor.
 */
class AppLogger private constructor(private val tag: String) {
    /** The form the callers construct it in; the second argument is always null and is not read. */
    constructor(tag: String, @Suppress("UNUSED_PARAMETER") unused: Any?) : this(tag)

    private val logger = Logger2.forTag(tag)

    fun debug(message: Any?) {
        logDebug(message, null)
    }

    /**
     * The level is checked first, so message.toString() runs only when DEBUG is loggable. A null
     * message logs as "null".
     */
    fun logDebug(message: Any?, t: Throwable?) {
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, t, message.toString())
        }
    }

    fun error(message: Any?) {
        logError(message, null)
    }

    fun logError(message: Any?, t: Throwable?) {
        if (logger.isLoggable(Log.ERROR, null)) {
            logger.log(Log.ERROR, null, t, message.toString())
        }
    }

    /**
     * Logs at ASSERT level. Unlike the other levels, it has no single-argument overload.
     */
    fun wtf(message: Any?, t: Throwable?) {
        if (logger.isLoggable(Log.ASSERT, null)) {
            logger.log(Log.ASSERT, null, t, message.toString())
        }
    }

    fun info(message: Any?) {
        logInfo(message, null)
    }

    fun logInfo(message: Any?, t: Throwable?) {
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, t, message.toString())
        }
    }

    /**
     * Unlike the level methods, this passes the tag explicitly and skips the isLoggable check.
     */
    fun println(priority: Int, msg: String) {
        logger.println(priority, tag, null, msg)
    }

    fun warn(message: Any?) {
        logWarn(message, null)
    }

    fun logWarn(message: Any?, t: Throwable?) {
        if (logger.isLoggable(Log.WARN, null)) {
            logger.log(Log.WARN, null, t, message.toString())
        }
    }

    /**
     * These methods log through Logger2 directly rather than a tagged instance. They format with
     * Locale.US, so numbers read the same whatever the device locale is.
     */
    companion object {
        /**
         * Formatting runs only after the level check, so a disabled level never calls
         * String.format. A format that doesn't match its args throws.
         */
        fun debug(format: String, vararg args: Any?) {
            Logger2.run {
                if (isLoggable(Log.DEBUG, null)) {
                    log(Log.DEBUG, null, null, String.format(Locale.US, format, *args))
                }
            }
        }

        fun error(format: String, vararg args: Any?) {
            Logger2.run {
                if (isLoggable(Log.ERROR, null)) {
                    log(Log.ERROR, null, null, String.format(Locale.US, format, *args))
                }
            }
        }

        fun errorWithThrowable(t: Throwable, format: String, vararg args: Any?) {
            Logger2.run {
                if (isLoggable(Log.ERROR, null)) {
                    log(Log.ERROR, null, t, String.format(Locale.US, format, *args))
                }
            }
        }

        /**
         * Create log with class name tag.
         *
         * @param clazz Class name tag
         */
        fun forClass(clazz: Class<*>) = AppLogger(clazz.simpleName)

        /**
         * Create log with tag.
         *
         * @param tag Log tag
         */
        fun forTag(tag: String) = AppLogger(tag)

        fun info(format: String, vararg args: Any?) {
            Logger2.run {
                if (isLoggable(Log.INFO, null)) {
                    log(Log.INFO, null, null, String.format(Locale.US, format, *args))
                }
            }
        }

        fun verbose(format: String, vararg args: Any?) {
            Logger2.run {
                if (isLoggable(Log.VERBOSE, null)) {
                    log(Log.VERBOSE, null, null, String.format(Locale.US, format, *args))
                }
            }
        }

        fun verboseWithThrowable(t: Throwable?, format: String, vararg args: Any?) {
            Logger2.run {
                if (isLoggable(Log.VERBOSE, null)) {
                    log(Log.VERBOSE, null, t, String.format(Locale.US, format, *args))
                }
            }
        }

        fun warn(format: String, vararg args: Any?) {
            Logger2.run {
                if (isLoggable(Log.WARN, null)) {
                    log(Log.WARN, null, null, String.format(Locale.US, format, *args))
                }
            }
        }
    }
}
