/*
 * Handles a failed image download. It logs the error under the owner's logger tag. Then, while
 * holding the shared lock, it decrements the pending counter and wakes any thread waiting on that
 * lock.
 */
package com.obnevio.clipper

import android.util.Log
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer

internal class DownloadErrorHandler<T>(private val owner: WebClipImageDownloadManager, private val url: String, private val lock: java.lang.Object, private val pendingCount: Ref.IntRef) : Consumer<Any> {
    override fun accept(obj: Any) {
        val throwable = obj as Throwable
        val tag = owner.loggerTag
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, "failed to download $url, reason = $throwable")
        }
        synchronized(lock) {
            pendingCount.element--
            lock.notifyAll()
        }
    }
}
