/*
 * Error consumer for the local save that logs at error level and swallows the throwable.
 */
package com.obnevio.library

import android.util.Log
import io.reactivex.functions.Consumer
import logging.Logger

object ThrowableLogConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        Logger.logThrowable(Log.ERROR, null, throwable, null)
    }
}
