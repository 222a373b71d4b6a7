/*
 * Fills a `CeWebView`'s injected fields, such as `dispatcher`, during construction.
 */
package com.evernote.note.composer.richtext.javascript

interface CeWebViewInjector {
    fun injectInto(webView: CeWebView)
}
