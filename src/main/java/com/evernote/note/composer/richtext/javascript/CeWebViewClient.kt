package com.evernote.note.composer.richtext.javascript

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.note.composer.richtext.RichTextComposerCe
import org.json.JSONObject

/**
 * Keeps the editor page in its web view: links the page navigates to are opened by the composer.
 */
open class CeWebViewClient(private val composer: RichTextComposerCe) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        if (url.startsWith("file:") || url.startsWith("about:") || url.startsWith("data:")) {
            return false
        }
        composer.onOpenLink(JSONObject().put("href", url))
        return true
    }
}
