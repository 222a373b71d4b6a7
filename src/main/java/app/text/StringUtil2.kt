package app.text

import android.widget.TextView
import app.log.AppLogger

/**
 * String building helpers: concatenation of any values, appending to a builder, text of a field,
 * and log lines made of a prefix and a value.
 */
object StringUtil2 {

    /** The values' strings one after the other; null gives "null". */
    @JvmStatic
    fun concat(vararg parts: Any?): String = join(StringBuilder(), *parts)

    /** Appends the values to the builder and returns its whole text. */
    @JvmStatic
    fun join(builder: StringBuilder, vararg parts: Any?): String {
        for (part in parts) builder.append(part)
        return builder.toString()
    }

    @JvmStatic
    fun newStringBuilder(start: String): StringBuilder = StringBuilder(start)

    /** The values of an enum of four constants, 1 to 4. */
    @JvmStatic
    fun f(): IntArray = intArrayOf(1, 2, 3, 4)

    @JvmStatic
    fun getText(field: TextView): String = field.text.toString()

    @JvmStatic
    fun getTrimmedText(field: TextView): String = field.text.toString().trim()

    /** A SQL condition that the column is in the given list, such as " IN ('a','b')". */
    @JvmStatic
    fun buildEqualsClause(column: String, inClause: String): String = column + inClause

    @JvmStatic
    fun logWithValue(prefix: String, value: Any?, logger: AppLogger, throwable: Throwable?) {
        logger.logDebug(prefix + value, throwable)
    }

    @JvmStatic
    fun logBoolean(prefix: String, value: Boolean, logger: AppLogger, throwable: Throwable?) {
        logger.logDebug(prefix + value, throwable)
    }

    @JvmStatic
    fun concatAndLog(prefix: String, value: Any?, logger: AppLogger, throwable: Throwable?) {
        logger.logDebug(prefix + value, throwable)
    }

    /** Appends the method [depth] frames up the stack to the builder and logs the line. */
    @JvmStatic
    fun appendCallerAndLog(depth: Int, builder: StringBuilder, logger: AppLogger, throwable: Throwable?) {
        val stack = Thread.currentThread().stackTrace
        val frame = stack.getOrNull(depth + 2)
        builder.append(frame?.let { "${it.className}.${it.methodName}:${it.lineNumber}" } ?: "unknown")
        logger.logDebug(builder.toString(), throwable)
    }
}
