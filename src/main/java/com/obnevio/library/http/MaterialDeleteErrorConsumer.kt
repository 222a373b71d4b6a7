/*
 * Forwards a delete error to the listener as UNKNOWN and logs it at INFO.
 */
package com.obnevio.library.http

import com.obnevio.library.DeleteCallback
import logging.Logger
import io.reactivex.functions.Consumer
import android.util.Log

internal class MaterialDeleteErrorConsumer(
        private val listener: DeleteCallback?
) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(throwable: Any) {
        // Casts the value to Throwable; a non-Throwable throws ClassCastException before anything
        // is reported or logged.
        listener?.onFailure(constants.HttpResultCode.UNKNOWN, throwable as Throwable)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "deleteFileOnSDCard failed error = " + throwable.toString())
        }
    }
}
