/*
 * Loads a JavaScript asset on the IO scheduler, drops whole-line and trailing "// " comments,
 * caches the text by file name, then evaluates it in the WebView on the main thread. The optional
 * transform runs after caching, so each call may change the text without altering the cache. Read
 * errors reach the callback with a null result, while evaluation results pass through
 * ScriptValueCallback.
 */
package com.obnevio.extensions

import android.content.res.AssetManager
import android.util.LruCache
import android.webkit.WebView
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.single.SingleCreate
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

/**
 * Shared by every WebView, and all access is synchronized on it; the limit is in sizeOf units, so
 * 20 * 1024 * 1024 means 20,971,520 UTF-8 bytes.
 */
private val scriptCache: ScriptCache by lazy {
    ScriptCache(20 * 1024 * 1024, 20 * 1024 * 1024)
}

/**
 * Returns the index of the first "// " outside a quote, or -1; inside a quote a backslash skips
 * the next character, so in `x = "a // b"; // c` only the second marker counts.
 */
private fun commentStart(line: String): Int {
    var quote: Char? = null
    var i = 0
    while (i < line.length) {
        val c = line[i]
        if (quote != null) {
            if (c == '\\') i++ else if (c == quote) quote = null
        } else if (c == '"' || c == '\'' || c == '`') {
            quote = c
        } else if (line.startsWith("// ", i)) {
            return i
        }
        i++
    }
    return -1
}

fun WebView.evaluateJavaScriptFileStream(
    assetManager: AssetManager,
    javaScriptFileName: String,
    transform: ((String) -> String)?,
    callback: ((result: String?, throwable: Throwable?) -> Unit)?
): Disposable {
    return RxJavaPlugins.onAssembly(SingleCreate<String>(SingleOnSubscribe<String> { emitter ->
        var jsStream: InputStream? = null
        try {
            // Try to get the script from the cache
            val script = synchronized(scriptCache) {
                scriptCache[javaScriptFileName]
            }
            if (script != null) {
                emitter.onSuccess(script)
                return@SingleOnSubscribe
            }

            jsStream = assetManager.open(javaScriptFileName)
            val reader = InputStreamReader(jsStream).buffered()
            val sb = StringBuilder()
            var oneLine: String? = reader.readLine()
            while (oneLine != null) {
                // Trims every character up to and including space, control characters among them.
                oneLine = oneLine.trim { it <= ' ' }
                // Skip whole-line comments and cut trailing "// " comments
                if (oneLine.startsWith("//")) {
                    oneLine = reader.readLine()
                    continue
                }
                else if (oneLine.contains("// ")) {
                    // The contains check is only a quick filter; commentStart decides whether the
                    // marker sits inside a string.
                    val commentEnd = commentStart(oneLine)
                    if (commentEnd >= 0) oneLine = oneLine.substring(0, commentEnd)
                }
                // Lines are joined with a line break, so statement boundaries are kept.
                sb.append(oneLine).append('\n')
                oneLine = reader.readLine()
            }
            val _script = sb.toString()
            // Two first loads of one file may both read the asset; the later put replaces the
            // earlier.
            synchronized(scriptCache) {
                scriptCache.put(javaScriptFileName, _script)
            }
            emitter.onSuccess(_script)
        } catch (error: IOException) {
            emitter.onError(error)
        } finally {
            // On a cache hit jsStream stays null, so only an opened stream is closed.
            jsStream?.close()
        }
    }))
        .subscribeOn(
            Schedulers.io()
        )
        .observeOn(
            AndroidSchedulers.mainThread()
        )
        .subscribe(
            Consumer<Any> { result ->
                val _result = result as String
                val resultFinal = if (transform != null) transform(_result) else _result
                evaluateJavascript(
                    resultFinal,
                    ScriptValueCallback<String>(callback)
                )
            },
            Consumer<Any> { throwable ->
                callback?.invoke(null, throwable as Throwable)
            })
}

/**
 * desiredSizeMB is not passed on; the limit handed to LruCache is compared against the byte counts
 * from sizeOf.
 */
class ScriptCache(desiredSizeMB: Int, maxSizeInMBOfUtf16Chars: Int): LruCache<String, String>(maxSizeInMBOfUtf16Chars) {
    override fun sizeOf(javaScriptFileName: String, script: String): Int {
        val byteArray = script.toByteArray(Charsets.UTF_8)
        return byteArray.size
    }
}
