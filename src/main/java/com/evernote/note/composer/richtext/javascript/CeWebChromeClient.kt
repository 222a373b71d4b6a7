/*
 * Sends each console message the editor page writes to the app's debug log, with the script source
 * and line it came from.
 */
package com.evernote.note.composer.richtext.javascript

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import app.log.AppLogger

/**
 * Writes the editor page's console to the app's log.
 */
open class CeWebChromeClient : WebChromeClient() {

    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        LOG.d("console: " + message.message() + " (" + message.sourceId() + ":" + message.lineNumber() + ")", null)
        // Returning true marks the message as handled, so the web view skips its own console
        // logging.
        return true
    }

    companion object {
        private val LOG = AppLogger.forClass(CeWebChromeClient::class.java)
    }
}
