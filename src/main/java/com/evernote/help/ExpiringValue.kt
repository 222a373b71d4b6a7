package com.evernote.help

import android.os.Handler
import android.os.Looper

/**
 * A value that lasts a while: a set that changes it starts the timer again, and when the timer
 * runs out [onExpired] is called on the handler's thread (the main thread when none is given),
 * e.g. to set the value back. Null until first set.
 */
open class ExpiringValue<T>(private val durationMillis: Long, handler: Handler?) {
    @Volatile
    private var value: T? = null
    private val handler = handler ?: Handler(Looper.getMainLooper())
    private val expiry = Runnable { onExpired() }

    fun get(): T? = value

    @Synchronized
    fun set(value: T) {
        val changed = this.value != value
        this.value = value
        if (changed) {
            restart(durationMillis)
        }
    }

    /** The value now expires [millis] from now. */
    fun restart(millis: Long) {
        handler.removeCallbacks(expiry)
        handler.postDelayed(expiry, millis)
    }

    protected open fun onExpired() {}
}
