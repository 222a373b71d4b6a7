package com.evernote.android.ce.webview

import android.content.Context
import android.webkit.WebView
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * Finds out once which system web view the editor's pages will run in, and tells it to those
 * that ask, on scheduler.
 */
class JsWebView(
    private val context: Context,
    private val config: WebViewConfig,
    private val scheduler: Scheduler
) {
    private val version: Single<WebViewVersion> = Single.fromCallable {
        WebViewVersion(runCatching { WebView.getCurrentWebViewPackage()?.versionName }.getOrNull())
    }.subscribeOn(config.scheduler).observeOn(scheduler).cache()

    fun resolveVersion(): Single<WebViewVersion> = version

    /** The web view's version, as an event stream for the pages that set themselves up by it. */
    fun events(): Observable<WebViewVersion> = version.toObservable()
}
