/*
 * Shared RxJava error handler that logs a Throwable at error level and swallows it.
 */
package com.obnevio.library

import android.util.Log
import io.reactivex.functions.Consumer
import logging.Logger

object LogErrorConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Logger.logThrowable(Log.ERROR, null, throwable, null)
    }
}
