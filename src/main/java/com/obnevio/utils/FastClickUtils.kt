package com.obnevio.utils

import android.os.SystemClock

/**
 * Tells a tap that follows the previous one too closely, within 500 ms, so it opens nothing twice.
 */
object FastClickUtils {
    private const val MIN_INTERVAL_MS = 500L
    private var lastClickTime = 0L

    @JvmStatic
    fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = lastClickTime != 0L && now - lastClickTime < MIN_INTERVAL_MS
        lastClickTime = now
        return fast
    }
}
