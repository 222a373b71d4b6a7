package com.obnevio.clipper

import android.util.Log
import io.reactivex.functions.Consumer
import app.device.Logger2

internal class StylesheetFetchError(private val processor: RemoteStyleSheetProcessor) : Consumer<Any> {
    override fun accept(error: Any) {
        val t = error as Throwable
        Logger2.log(Log.ERROR, null, t, null)
        processor.finishProcessing(true)
    }

}
