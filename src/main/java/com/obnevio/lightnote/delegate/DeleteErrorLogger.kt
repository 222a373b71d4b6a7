/*
 * Error consumer for the delete stream: casts the emitted item to Throwable and logs its message.
 */
package com.obnevio.lightnote.delegate

import app.util.AppUtils
import io.reactivex.functions.Consumer

internal object DeleteErrorLogger : Consumer<Any> {
    override fun accept(t: Any?) {
        val throwable = t as Throwable
        AppUtils.logInfo("MemoOperateDelegate_ deleteMemo error is ${throwable.message}")
    }
}
