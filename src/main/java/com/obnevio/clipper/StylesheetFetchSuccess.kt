/*
 * Handles a fetched stylesheet response on the main thread. It reads the body, passes it through
 * extractImports, caches the result under its URL, loads any returned import URLs, then injects
 * the stylesheet into the WebView.
 */
package com.obnevio.clipper

import android.text.format.DateUtils
import com.obnevio.clipper.bean.CacheData
import io.reactivex.functions.Consumer
import okhttp3.Response

internal class StylesheetFetchSuccess(
    private val processor: RemoteStyleSheetProcessor,
    private val url: String
) :
    Consumer<Any?> {
    override fun accept(response: Any?) {
        val r = response as Response?
        if (r?.body() != null) {
            r.body()?.use {
                val (sc, imports) = processor.extractImports(it.string(), url)
                synchronized(processor.cacheLock) {
                    // Expiry is now plus 10 × 60,000 ms = 600,000 ms, and loadStyleSheet serves
                    // the entry until then.
                    processor.styleSheetCache.put(
                        url,
                        CacheData(
                            System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS * 10,
                            sc
                        )
                    )
                }
                imports.forEach {
                    processor.loadStyleSheet(it)
                }
                processor.injectStyleSheet(sc, url)
            }
        }
    }

}
