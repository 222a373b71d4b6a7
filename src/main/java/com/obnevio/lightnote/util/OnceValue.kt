/*
 * Wraps a value that take() returns once, then null on every later call.
 */
package com.obnevio.lightnote.util

open class OnceValue<T>(private val value: T) {
    private var consumed = false

    fun take(): T? {
        if (consumed) return null
        consumed = true
        return value
    }
}
