/*
 * Handles an error from the material-add stream by casting the value to Throwable; only when
 * notifyError is set does it call the callback's onFinish and log the exception, otherwise the
 * error is dropped.
 */
package com.evernote.ui.note

import app.device.LogcatLogger
import io.reactivex.functions.Consumer
import android.util.Log

internal class MaterialAddErrorConsumer<T>(private val notifyError: Boolean, private val callback: MaterialLoadCallback) : Consumer<Any> {

    override fun accept(throwable: Any) {
        val e = throwable as Throwable
        if (notifyError) {
            callback.onFinish()
            if (LogcatLogger.isLoggable(Log.ERROR, null)) LogcatLogger.log(Log.ERROR, null, null, "NoteTools_add material exception:$e")
        }
    }

}
