/*
 * Adapts WebView's ValueCallback to the Kotlin callback, passing the result as a String and a null
 * throwable.
 */
package com.obnevio.extensions

import android.webkit.ValueCallback

class ScriptValueCallback<T>(private val callback: ((result: String?, throwable: Throwable?) -> Unit)?): ValueCallback<T> {
    override fun onReceiveValue(value: T) {
        val stringValue = value as String?
        callback?.invoke(stringValue, null)
    }
}
