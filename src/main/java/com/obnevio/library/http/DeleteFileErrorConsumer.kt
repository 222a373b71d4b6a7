/*
 * Reports an UNKNOWN failure with the emitted error to the owner's listener, then logs it at INFO.
 */
package com.obnevio.library.http

import logging.Logger
import io.reactivex.functions.Consumer
import android.util.Log

internal class DeleteFileErrorConsumer(private val owner: DeleteFileOwner) : Consumer<Any> {

    @Throws(Exception::class)
    override fun accept(throwable: Any) {
        // The value must be a Throwable; anything else throws ClassCastException here, before the
        // log line.
        owner.listener?.onFailure(constants.HttpResultCode.UNKNOWN, throwable as Throwable)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "deleteFileOnSDCard failed error = " + throwable.toString())
        }
    }
}
