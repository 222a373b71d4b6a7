/*
 * Releases the host's WebView, disposes its clipper and clears both fields; any exception is
 * logged, and the remaining steps are skipped.
 */
package com.obnevio.clipper

import android.util.Log
import logging.Logger

internal class WebViewCleanupTask(private val host: WebClipController) : Runnable {
    override fun run() {
        try {
            host.webView?.release()
            host.clipper?.dispose()
            host.clipper = null
            host.webView = null
        } catch (e: Exception) {
            Logger.log(Log.ERROR, null, e, null)
        }

    }

}
