/*
 * Handles an error from a reactive stream by logging it at error level, then loading watermarks
 * with an empty id list so loading still goes on.
 */
package com.evernote.ui.long_image.watermark

import app.device.LogcatLogger
import io.reactivex.functions.Consumer
import android.util.Log

internal class ErrorEmptyListConsumer<T>(val viewModel: WatermarkViewModel) : Consumer<T> {
    override fun accept(t: T) {
        LogcatLogger.log(Log.ERROR, null, t as Throwable, null)
        WatermarkViewModel.loadWatermarks(viewModel, arrayListOf())
    }
}
