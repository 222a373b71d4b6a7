/*
 * Handles a failed Single. When rethrowErrors is true it logs the error at ERROR level and emits
 * fallbackValue instead; when false it passes the error on unchanged.
 */
package app.query

import app.device.LogcatLogger
import io.reactivex.Single
import io.reactivex.functions.Function
import android.util.Log

internal class QueryErrorMapper<T, R>(private val rethrowErrors: Boolean, private val fallbackValue: Int) :
    Function<Throwable, Single<Int>> {

    override fun apply(t: Throwable): Single<Int> {
        return if (rethrowErrors) {
            if (LogcatLogger.isLoggable(Log.ERROR, null)) {
                LogcatLogger.log(Log.ERROR, null, t, "Query failed: ")
            }
            Single.just(fallbackValue)
        } else {
            Single.error(t)
        }
    }
}
