/*
 * Turns a failed delete into onFailure with UNKNOWN, then logs the error at INFO; with a null
 * listener it only logs.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteCallback
import logging.Logger
import io.reactivex.functions.Consumer
import android.util.Log

class LocalFileDeleteErrorConsumer(
        private val listener: DeleteCallback?
) : Consumer<Any> {
    @Throws(Exception::class)
    override fun accept(throwable: Any) {
        // A value that isn't a Throwable throws ClassCastException here.
        listener?.onFailure(constants.HttpResultCode.UNKNOWN, throwable as Throwable)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "deleteFileOnSDCard failed error = $throwable")
        }
    }
}
