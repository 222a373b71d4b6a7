/*
 * Logs a failed stylesheet fetch and ends the processor's run as failed, reporting failure even
 * while other fetches are pending.
 */
package com.obnevio.clipper

import android.util.Log
import io.reactivex.functions.Consumer
import logging.Logger

internal class StylesheetFetchError(private val processor: RemoteStyleSheetProcessor) : Consumer<Any> {
    override fun accept(error: Any) {
        val t = error as Throwable
        Logger.log(Log.ERROR, null, t, null)
        processor.finishProcessing(true)
    }

}
