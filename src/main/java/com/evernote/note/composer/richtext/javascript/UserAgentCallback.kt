package com.evernote.note.composer.richtext.javascript

import android.webkit.WebView
import com.evernote.android.ce.webview.WebViewVersion
import io.reactivex.functions.Consumer

/**
 * Tells the editor page the web view's version through the user agent: the default agent, the
 * device type and the version the system web view reports.
 */
class UserAgentCallback(private val webView: WebView, private val defaultUserAgent: String) : Consumer<WebViewVersion> {

    override fun accept(version: WebViewVersion) {
        val current = webView.settings.userAgentString ?: defaultUserAgent
        webView.settings.userAgentString = current + ";WebView/" + (version.versionName ?: "unknown")
    }
}
