package com.obnevio.lightnote.delegate

import app.util.AppUtils
import zj.f_2

/**
 * Expects a Throwable; any other argument fails the cast.
 */
internal object CopyErrorLogger : f_2<Any> {
    override fun accept(t: Any?) {
        val throwable = t as Throwable
        AppUtils.logInfo("MemoOperateDelegate_ deleteMemo error is ${throwable.message}")
    }
}
