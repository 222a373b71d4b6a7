/*
 * Loads a page in a configured WebView, waits for its DOM to stop changing, then runs an injected
 * clipping script and passes the page source to a stylesheet processor. When the owner calls
 * onLoadResult without an error, clipper/ENSDOMClipper.js is injected. A 500 ms poll then compares
 * extension.bodyLastModified between ticks, and two equal readings stop the poll and start the
 * clip function that clipMode selects. Page script calls back through the JsBridge registered as
 * YXJSBridge, whose setSourceCode hands the first non-empty source to clipHandler. Failures go to
 * delegate.onClipError, and dispose releases the processor and the poll through one
 * CompositeDisposable.
 */
package com.obnevio.clipper

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebSettings.LayoutAlgorithm
import android.webkit.WebView
import android.webkit.WebViewClient
import com.evernote.Evernote
import com.evernote.ui.util.EnWebView
import com.evernote.util.Global
import com.obnevio.extensions.evaluateJavaScriptFileStream
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableTimeInterval
import logging.Logger
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.functions.Functions
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import android.util.Log

class WebViewClipper : EnWebView, ContentType, Disposable {

    /**
     * Last bodyLastModified value seen by checkDomChange; because it starts at 0, a first reading
     * of 0 already counts as settled.
     */
    private var lastModifiedTime: Long = 0

    /**
     * Handle of the 500 ms poll; it is disposed and cleared once the DOM is judged settled.
     */
    private var domChangeDisposable: Disposable? = null

    private var pageTitle: String? = null

    /**
     * Receives clip errors; when it is null, errors are dropped without any report.
     */
    var delegate: CursorListBase? = null

    /**
     * Set by onReceivedError for errors outside the ignored codes and reset by onPageStarted, so
     * each new load starts unmarked.
     */
    private var loadFailed = false // 是否加载过程中发生了错误

    /**
     * Guards setSourceCode so only the first non-empty source is processed until resetState clears
     * it.
     */
    private var sourceReceived = false // 是否收到resource信号

    /**
     * Built with this view for both arguments; each constructor adds it to disposables, so dispose
     * also releases it.
     */
    private val clipHandler: RemoteStyleSheetProcessor = RemoteStyleSheetProcessor(this, this)

    /**
     * Selects what startClipping calls: 1 full page, 2 article, 3 selection, 4 document URL; 5
     * makes setSourceCode run the cover-video script first.
     */
    private var clipMode = 1

    /**
     * Only read by onPageFinished, for a log line, and cleared by resetState.
     */
    private var clippingActive: AtomicBoolean = AtomicBoolean(false)

    private val disposables = CompositeDisposable()

    /**
     * Fixes the view bounds to 1146 by 1749, registers the bridge under the name that
     * callClipDone's javascript URL calls, and configures settings; the attribute constructor
     * repeats the same steps.
     */
    constructor(ctx: Context) : super(ctx) {
        minimumWidth = 1146
        minimumHeight = 1749
        bottom = 1749
        right = 1146
        addJavascriptInterface(JsBridge(), "YXJSBridge")
        disposables.add(clipHandler)
        CookieManager.getInstance().setAcceptCookie(true)
        val webSettings = settings
        webSettings.layoutAlgorithm = LayoutAlgorithm.NORMAL
        webSettings.javaScriptEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webSettings.setGeolocationEnabled(true)
        // safeBrowsingEnabled exists only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 26) {
            webSettings.safeBrowsingEnabled = true
        }
        webSettings.layoutAlgorithm = LayoutAlgorithm.NORMAL
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        // File URLs may not reach other files or origins, while file and content access for the
        // view itself stays enabled.
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        // Compatibility mode lets an HTTPS page load some HTTP subresources instead of blocking
        // all of them.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"
        webChromeClient = ChromeClient()
        webViewClient = ViewClient()
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        minimumWidth = 1146
        minimumHeight = 1749
        bottom = 1749
        right = 1146
        addJavascriptInterface(JsBridge(), "YXJSBridge")
        disposables.add(clipHandler)
        CookieManager.getInstance().setAcceptCookie(true)
        val webSettings = settings
        webSettings.layoutAlgorithm = LayoutAlgorithm.NORMAL
        webSettings.javaScriptEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webSettings.setGeolocationEnabled(true)
        if (Build.VERSION.SDK_INT >= 26) {
            webSettings.safeBrowsingEnabled = true
        }
        webSettings.layoutAlgorithm = LayoutAlgorithm.NORMAL
        webSettings.allowFileAccess = true
        webSettings.allowContentAccess = true
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "utf-8"
        webChromeClient = ChromeClient()
        webViewClient = ViewClient()
    }

    /**
     * Runs on the main thread for each poll tick. Example: readings 1200, 1350, 1350 store 1200,
     * then 1350, then match and start clipping; a result that does not parse as a Long, such as a
     * JSON null, leaves the state unchanged.
     */
    private fun checkDomChange() {
        val logger = Logger.instance
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "checkIfDOMChangeComplete start")
        }
        evaluateScript("bodyLastModified") { result ->
            val currentModified = result.toLongOrNull() ?: return@evaluateScript
            if (currentModified == lastModifiedTime) {
                domChangeDisposable?.dispose()
                domChangeDisposable = null
                startClipping()
            } else {
                lastModifiedTime = currentModified
            }
        }
    }

    /**
     * A clipMode outside 1 to 4, including 5, starts no clip function here.
     */
    private fun startClipping() {
        val logger = Logger.instance
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "start clipping... mClipMode = $clipMode")
        }
        System.currentTimeMillis()
        when (clipMode) {
            1 -> callClipDone("clipFullPage()")
            2 -> callClipDone("clipArticle()")
            3 -> callClipDone("clipSelection()")
            4 -> callClipDone("clipDocumentURL()")
        }
    }

    /**
     * The page-side timer is started first. A computation-scheduler interval then ticks every 500
     * ms and is moved to the main thread, because WebView calls such as evaluateJavascript must
     * run on the UI thread. The subscription is added to disposables so dispose stops it.
     */
    private fun startDomChangeTimer() {
        evaluateScript("startDOMChangeTimer()")
        val unit = TimeUnit.MILLISECONDS
        domChangeDisposable = RxJavaPlugins.onAssembly(ObservableTimeInterval(Observable.interval(500L, unit), unit, Schedulers.computation()))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ checkDomChange() }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
        disposables.add(domChangeDisposable)
    }

    /**
     * Every name is looked up on the page's extension object, so the clipper script must be
     * injected first; with no callback the result is discarded.
     */
    private fun evaluateScript(script: String, callback: ((String) -> Unit)? = null) {
        evaluateJavascript("extension.$script", if (callback != null) ValueCallback<String> { callback(it) } else null)
    }

    /**
     * Runs through a javascript: URL so that the clip function's return value goes straight to the
     * bridge's clipDone, which only logs it.
     */
    private fun callClipDone(script: String) {
        loadUrl("javascript:(YXJSBridge.clipDone(extension.$script));")
    }

    override fun onLoadResult(hasError: Boolean) {
        if (!hasError) {
            val assets = Evernote.getEvernoteApplicationContext().assets
            // The clipper script is injected before the timer starts, because startDOMChangeTimer
            // and bodyLastModified are looked up on extension. If injection throws, the error is
            // logged and reported, and the timer is not started.
            this.evaluateJavaScriptFileStream(assets, "clipper/ENSDOMClipper.js", null) { _, throwable ->
                throwable?.let {
                    Logger.instance.log(Log.ERROR, null, it, null)
                    delegate?.onClipError(ClipError.JAVASCRIPT_ERROR, "")
                    return@evaluateJavaScriptFileStream
                }
                startDomChangeTimer()
            }
        } else {
            // A failed load never injects the script, so neither the poll nor clipping starts.
            delegate?.onClipError(ClipError.HTTP_ERROR, "")
        }
    }

    /**
     * Disposes clipHandler and the poll subscription together; isDisposed reports the state of the
     * same composite.
     */
    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed()
    }

    /**
     * Reopens setSourceCode for another source and marks clipping inactive; loadFailed and
     * lastModifiedTime keep their values.
     */
    fun resetState() {
        clippingActive.set(false)
        sourceReceived = false
    }

    /**
     * pageTitle is also written by onReceivedTitle, so whichever write comes last wins.
     */
    fun setPageTitle(title: String?) {
        pageTitle = title
    }

    fun getPageTitle(): String? {
        return pageTitle
    }

    /**
     * Page script calls these methods through the YXJSBridge name, on a WebView background thread
     * rather than the main thread.
     */
    private inner class JsBridge {
        @JavascriptInterface
        fun resize(height: Float) {
        }

        @JavascriptInterface
        fun log(logContent: String?) {
            logContent?.let {
                val logger = Logger.instance
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, it)
                }
            }
        }

        @JavascriptInterface
        fun clipDone(result: String) {
            val logger = Logger.instance
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "clipDone execute result html is  $result")
            }
        }

        /**
         * An empty source reports HTTP_ERROR without setting sourceReceived, so a later call may
         * still succeed; any call after a success returns at once.
         */
        @JavascriptInterface
        fun setSourceCode(source: String) {
            if (sourceReceived) {
                return
            }
            if (TextUtils.isEmpty(source)) {
                delegate?.onClipError(ClipError.HTTP_ERROR, "")
                return
            }
            sourceReceived = true
            // In mode 5 the output of clipper/FindCoverVideoSources.js replaces the page source;
            // if that script throws, the error is logged and process still receives the callback's
            // result.
            if (clipMode == 5) {
                val assets = Evernote.getEvernoteApplicationContext().assets
                this@WebViewClipper.evaluateJavaScriptFileStream(assets, "clipper/FindCoverVideoSources.js", { script -> script }) { result, throwable ->
                    throwable?.let {
                        Logger.instance.log(Log.ERROR, null, it, null)
                    }
                    clipHandler.process(result, null)
                }
            } else {
                clipHandler.process(source, null)
            }
        }
    }

    private inner class ChromeClient : WebChromeClient() {

        /**
         * Logs only when the feature check passes. Error-level messages that mention Content
         * Security Policy or Uncaught SecurityError, matched without regard to case, get an extra
         * CSPOnError line. The platform default result is returned in every case.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            if (Global.features().isEligible && consoleMessage != null) {
                val logger = Logger.instance
                if (logger.isLoggable(Log.DEBUG, null)) {
                    logger.log(Log.DEBUG, null, null, "onConsoleMessage-->:${consoleMessage.message()}")
                }
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    if (consoleMessage.message().contains("Content Security Policy", true)
                        || consoleMessage.message().contains("Uncaught SecurityError", true)
                    ) {
                        if (logger.isLoggable(Log.DEBUG, null)) {
                            logger.log(Log.DEBUG, null, null, "CSPOnError ${consoleMessage.message()}")
                        }
                    }
                }
            }
            return super.onConsoleMessage(consoleMessage)
        }

        /**
         * Overwrites any title set through setPageTitle each time the page reports one.
         */
        override fun onReceivedTitle(webView: WebView?, title: String?) {
            super.onReceivedTitle(webView, title)
            pageTitle = title
            val logger = Logger.instance
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "onReceivedTitle:$title")
            }
        }
    }

    private inner class ViewClient : WebViewClient() {

        //webView完成加载
        override fun onPageFinished(webView: WebView, s: String) {
            super.onPageFinished(webView, s)
            val logger = Logger.instance
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "onPageFinished url = $s")
            }
            if (loadFailed) { //加载过程中出错，如断网等，不继续处理剪藏
                return
            }
            // clippingActive is consulted here only for logging; a finished page does not start
            // clipping itself, which starts only after onLoadResult.
            if (!clippingActive.get() && logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "Clipping will not continue processing as it stops.")
            }
        }

        //加载开始回调  可以开始loading等操作
        override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
            val logger = Logger.instance
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "onPageStarted")
            }
            // Cleared before each load so an error from an earlier page does not stop this one.
            loadFailed = false
            super.onPageStarted(webView, s, bitmap)
        }

        override fun onReceivedError(webView: WebView?, webResourceRequest: WebResourceRequest?, webResourceError: WebResourceError?) {
            super.onReceivedError(webView, webResourceRequest, webResourceError)
            val logger = Logger.instance
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "onReceivedError reason:${webResourceError?.errorCode}, " +
                        "description: ${webResourceError?.description}, " +
                        "error:$webResourceError, request:${webResourceRequest?.url}")
            }
            // Connection, unknown, unsupported-scheme and host-lookup errors return early without
            // marking the load failed; any other error, or a null error object, sets loadFailed.
            if(webResourceError != null) {
              if (webResourceError.errorCode == WebViewClient.ERROR_CONNECT || webResourceError.errorCode == WebViewClient.ERROR_UNKNOWN
                || webResourceError.errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME || webResourceError.errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                return
              }
            }
            loadFailed = true
        }

        override fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean {
            return url != null && !url.startsWith("http")
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Of these values, this class sends the delegate only JAVASCRIPT_ERROR, when script injection
     * fails, and HTTP_ERROR, for a failed load or an empty source.
     */
    enum class ClipError {
        NETWORK_UNAVAILABLE,  //网络不可用
        CSP_VIOLATE,
        JAVASCRIPT_ERROR,
        HTTP_ERROR,           //网页下载完成，但是出现HTTP错误
        OUT_TIME              //超时
    }
}
