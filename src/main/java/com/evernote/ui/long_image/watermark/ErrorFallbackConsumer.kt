/*
 * Handles an error from a reactive stream by logging it at error level, then publishing the
 * fallback list given at construction, so observers of the watermark list still get a list.
 */
package com.evernote.ui.long_image.watermark

import app.device.LogcatLogger
import io.reactivex.functions.Consumer
import android.util.Log

internal class ErrorFallbackConsumer<T>(
    private val viewModel: WatermarkViewModel,
    private val fallbackList: List<WatermarkData>
) : Consumer<T> {
    override fun accept(t: T) {
        LogcatLogger.log(Log.ERROR, null, t as Throwable, null)
        viewModel.watermarkListLiveData.value = fallbackList
    }
}
