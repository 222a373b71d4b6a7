package logging

import android.util.Log

/**
 * Writes to the Android log. A Logger made for a class or a name tags its lines with that name;
 * the shared instance and the companion's calls use the tag they are given, or "LightNote".
 * Priorities are those of android.util.Log (3 debug, 4 info, 5 warn, 6 error).
 */
class Logger(private val name: String?, private val prefix: String?) {

    private fun tagOf(tag: String?): String = tag ?: name ?: DEFAULT_TAG

    /** Whether a line of this priority would be written; lines below Log.DEBUG are dropped. */
    fun isLoggable(priority: Int, tag: String?): Boolean = priority >= Log.DEBUG || Log.isLoggable(tagOf(tag), priority)

    /** Writes the message, then the throwable's stack trace; either may be null. */
    fun log(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        if (!isLoggable(priority, tag)) return
        val text = listOfNotNull(prefix, message, throwable?.let { Log.getStackTraceString(it) })
            .joinToString("\n")
        Log.println(priority, tagOf(tag), text)
    }

    fun verbose(message: String?, throwable: Throwable?) = log(Log.VERBOSE, null, throwable, message)

    fun debug(message: String?, throwable: Throwable?) = log(Log.DEBUG, null, throwable, message)

    fun warn(message: String?, throwable: Throwable?) = log(Log.WARN, null, throwable, message)

    fun error(message: String?, throwable: Throwable?) = log(Log.ERROR, null, throwable, message)

    fun logDebug(message: String?, throwable: Throwable?) = debug(message, throwable)

    fun logInfo(message: String?, throwable: Throwable?) = log(Log.INFO, null, throwable, message)

    fun logError(message: Any?, throwable: Throwable?) = error(message?.toString(), throwable)

    companion object {
        private const val DEFAULT_TAG = "LightNote"

        @JvmField
        val instance = Logger(null, null)

        @JvmField
        val INSTANCE = instance

        @JvmField
        val DEFAULT = instance

        @JvmStatic
        fun create(name: String): Logger = Logger(name, null)

        @JvmStatic
        fun getLogger(name: String): Logger = Logger(name, null)

        @JvmStatic
        fun getLogger(clazz: Class<*>): Logger = Logger(clazz.simpleName, null)

        @JvmStatic
        fun forClass(clazz: Class<*>): Logger = Logger(clazz.simpleName, null)

        fun isLoggable(priority: Int, tag: String?): Boolean = instance.isLoggable(priority, tag)

        fun log(priority: Int, tag: String?, throwable: Throwable?, message: String?) =
            instance.log(priority, tag, throwable, message)

        fun write(priority: Int, tag: String?, throwable: Throwable?, message: String?) =
            instance.log(priority, tag, throwable, message)

        fun logThrowable(priority: Int, tag: String?, throwable: Throwable?, message: String?) =
            instance.log(priority, tag, throwable, message)

        fun logIfLoggable(priority: Int, tag: String?, throwable: Throwable?, message: String?) =
            instance.log(priority, tag, throwable, message)

        fun logException(priority: Int, tag: String?, throwable: Throwable?, message: String?) =
            instance.log(priority, tag, throwable, message)
    }
}
