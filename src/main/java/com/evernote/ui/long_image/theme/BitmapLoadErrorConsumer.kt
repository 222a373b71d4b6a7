/*
 * Logs a failed theme bitmap load at error level when logging allows it, then passes the same
 * throwable to the download callback's onError.
 */
package com.evernote.ui.long_image.theme

import io.reactivex.functions.Consumer
import logging.Logger
import android.util.Log

internal class BitmapLoadErrorConsumer(
    private val callback: ThemeDownloadCallback
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, throwable, "[EVER_PIN] - load bitmap failed")
        }
        callback.onError(throwable)
    }
}
