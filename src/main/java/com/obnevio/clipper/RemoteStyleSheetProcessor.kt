/*
 * Fetches the external stylesheets linked from an HTML page, injects their text into a WebView,
 * then reports once through callback.onLoadResult. process parses link URLs off the main thread
 * and passes each to loadStyleSheet, which injects a fresh cached copy or downloads the sheet. The
 * fetch consumers and the JavaScript callback run on the main thread. Each injection or failure
 * calls finishProcessing, which counts pendingCount down and reports at zero or on the first
 * failure.
 */
package com.obnevio.clipper

import android.os.Looper
import android.util.Log
import android.util.LruCache
import android.webkit.WebView
import com.evernote.Evernote
import com.obnevio.clipper.bean.CacheData
import com.obnevio.extensions.evaluateJavaScriptFileStream
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.concurrent.atomic.AtomicBoolean

/**
 * need handle remote stylesheet that is used in the html.
 * 1. fetch the remote stylesheet.
 * 2. inject stylesheet content to the html.
 */
class RemoteStyleSheetProcessor(
    private val webView: WebView,
    private val callback: ContentType
) : Disposable {

    /**
     * Held around every styleSheetCache get, put and remove, here and in StylesheetFetchSuccess.
     */
    internal val cacheLock = Any()
    /**
     * Set for one run; a process() call made while it is set returns at once.
     */
    private val processing = AtomicBoolean()
    private val disposables = CompositeDisposable()

    /**
     * Stylesheets started but not yet finished; the accessors assert main-looper access, which is
     * where all counting callbacks run.
     */
    private var pendingCount = 0
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return field
        }
        set(value) {
            assert(Looper.myLooper() == Looper.getMainLooper())
            field = value
        }

    internal val styleSheetCache by lazy {
        StyleSheetCacheFactory()
    }

    fun process(content: String, baseUrlString: String) {
        if (!processing.compareAndSet(false, true)) {
            return
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "Start processing remote style sheets.")
        }
        val baseUrl: String? = baseUrlString
        // With an empty set, finishProcessing(false) takes pendingCount from 0 to -1, which is <=
        // 0, so the run reports success.
        fun extractAddUrlAndContinue(links: Set<String>) {
            if (links.isEmpty()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(
                        Log.INFO,
                        null,
                        null,
                        "zero remote style sheet, finish handling remote style sheet..."
                    )
                }
                finishProcessing(false)
                return
            }
            links.forEach {
                var url = it

                // some resources are using schemeless URLs with absolute urls.
                if (url.startsWith("://")) {
                    url = "http$url"
                } else if (url.startsWith("//")) {
                    url = "http:$url"
                } else if (!(url.startsWith("http")) && baseUrl != null) {
                    url = "$baseUrl/$url"
                }

                loadStyleSheet(url)
            }
        }

        disposables.add(Single.create(StylesheetUrlParser(content))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::extractAddUrlAndContinue) {

            })
    }

    internal fun loadStyleSheet(url: String) {
        if (!processing.get())
            return

        // Counted before the cache check, so a cache hit is balanced by the finishProcessing call
        // of its injection.
        pendingCount++

        synchronized(cacheLock) {
            styleSheetCache.get(url)
        }?.let { cached ->
            if (cached.expiration > System.currentTimeMillis()) {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(
                        Log.INFO,
                        null,
                        null,
                        "the remote style {$url} is cached, so read it from cache"
                    )
                }
                injectStyleSheet(cached.data, url)
                return
            } else {
                // An expired entry is removed, and the URL is fetched again below.
                synchronized(cacheLock) {
                    styleSheetCache.remove(url)
                }
            }
        }

        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "fetching remote stylesheet: $url")
        }

        // Each fetch uses a new OkHttpClient; on success the sheet is cached and injected, and on
        // error the run ends as failed.
        disposables.add(Single.create<Response>(StylesheetDownload(url, OkHttpClient()))
            .subscribeOn(Schedulers.io())
            // The body is read whole on the io thread; the callbacks then run on the main thread.
            .doOnSuccess { it.body()?.source()?.request(Long.MAX_VALUE) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StylesheetFetchSuccess(this, url), StylesheetFetchError(this))
        )
    }

    internal fun extractImports(styleSheet: String, baseUrl: String): Pair<String, Array<String>> {
        val regex = "@import[^;\\'\\\"\\(]*[\\'\\\"\\(]+([^\\'\\\"\\\\);]+)[\\'\\\"\\\\)]*;"
            .toRegex(RegexOption.IGNORE_CASE)
        // @import rules are matched but not followed; the stylesheet is returned unchanged.
        for (match in regex.findAll(styleSheet)) {
            match.groupValues.size
        }
        return styleSheet to arrayOf<String>()
    }

    /**
     * With three links, pendingCount goes 3, 2, 1, 0 and the last call reports false. A failure
     * reports true at once; processing is then false, so later calls return here without effect.
     */
    internal fun finishProcessing(processingFailed: Boolean) {
        if (!processing.get()) return
        pendingCount--
        if (pendingCount <= 0 || processingFailed) {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "did finish process remote style sheets.")
            }
            callback.onLoadResult(processingFailed)
            processing.set(false)
            pendingCount = 0
        }
    }

    internal fun injectStyleSheet(sc: String, url: String) {
        val trimmed = sc
            .replace("\n", "")
            .replace("/\\*.*?\\*/".toRegex(RegexOption.DOT_MATCHES_ALL), "")
            .let(::escapeForJs)
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(
                Log.INFO,
                null,
                null,
                "replace remote style sheet: $url"
            )
        }
        webView.evaluateJavaScriptFileStream(
            Evernote.getEvernoteApplicationContext().assets,
            "replaceRemoteStyleSheet.js",
            StyleSheetReplacer(escapeForJs(url), trimmed),
            ReplaceCallback()
        )
    }

    /**
     * Backslashes are replaced first so the ones added by later replacements are not doubled;
     * U+2028 and U+2029 would end a JavaScript string literal.
     */
    private fun escapeForJs(s: String): String = s
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("'", "\\'")
        .replace("\r", "\\r")
        .replace("\n", "\\n")
        .replace("\u2028", "\\u2028")
        .replace("\u2029", "\\u2029")

    /**
     * Cancels the pending parse and fetch subscriptions, so their callbacks no longer run.
     */
    override fun dispose() = disposables.dispose()

    override fun isDisposed() = disposables.isDisposed

    private class StyleSheetReplacer(
        private val url: String,
        private val finalString: String
    ) : (String) -> String {
        override fun invoke(text: String): String {
            return text.replace("@arg1", url).replace("@arg2", finalString)
        }
    }

    /**
     * Inner so it can reach finishProcessing; a non-null throwable ends the whole run as failed.
     */
    private inner class ReplaceCallback : (String?, Throwable?) -> Unit {
        override fun invoke(value: String?, throwable: Throwable?) {
            throwable?.let { t ->
                Logger.log(
                    Log.ERROR,
                    null,
                    t,
                    null
                )
            }
            finishProcessing(throwable != null)
        }
    }

    internal object StyleSheetCacheFactory : () -> StyleSheetCacheFactory.StyleSheetCache {
        override fun invoke() = StyleSheetCache(10 * 1024 * 1024, 10 * 1024 * 1024)

        class StyleSheetCache(maxSize: Int, max: Int) :
            LruCache<String, CacheData<String>>(max) {
            // Counts the UTF-8 bytes of each entry, so the limit of 10 * 1024 * 1024 = 10,485,760
            // bytes bounds the cached text; the least recently used entries are evicted first.
            override fun sizeOf(key: String, value: CacheData<String>): Int {
                return value.data.toByteArray().size
            }

        }

    }
}
