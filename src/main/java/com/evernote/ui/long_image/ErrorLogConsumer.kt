/*
 * Logs any Throwable from RxJava error callbacks to logcat at error level through LogcatLogger.
 */
package com.evernote.ui.long_image

import app.device.LogcatLogger
import io.reactivex.functions.Consumer
import android.util.Log

internal object ErrorLogConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        LogcatLogger.instance.log(Log.ERROR, null, throwable, null)
    }
}
