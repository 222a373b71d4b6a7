/*
 * WebChromeClient that forwards page-load progress to an optional listener and swallows console
 * messages.
 */
package com.obnevio.lightnote.editor

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView

class EditorChromeClient(private val progressListener: ((Int) -> Unit)?) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progressListener?.invoke(newProgress)
        super.onProgressChanged(view, newProgress)
    }

    override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
        // Returning true marks each console message handled, so WebView does not log it itself.
        return true
    }
}
