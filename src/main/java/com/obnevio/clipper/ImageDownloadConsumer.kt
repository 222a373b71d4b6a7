/*
 * Handles one successful image download. While holding the shared lock, it records the image's
 * MIME type by URL when one is present, logs the download, counts a success, decrements the
 * pending count and wakes waiters. Together with DownloadErrorHandler, each finished download
 * decrements pendingCount once.
 */
package com.obnevio.clipper

import android.util.Log
import com.obnevio.clipper.bean.ClipImageBean
import kotlin.jvm.internal.Ref
import io.reactivex.functions.Consumer

internal class ImageDownloadConsumer<T>(private val owner: WebClipImageDownloadManager, private val lock: java.lang.Object, private val mimeTypes: MutableMap<String, String>, private val successCount: Ref.IntRef, private val pendingCount: Ref.IntRef) : Consumer<Any> {
    override fun accept(obj: Any) {
        val clipImageBean = obj as ClipImageBean
        synchronized(lock) {
            if (clipImageBean.mimeType != null) {
                mimeTypes[clipImageBean.url] = clipImageBean.mimeType
            }
            val tag = owner.loggerTag
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, "image [" + clipImageBean.url + "] download successfully ")
            }
            successCount.element++
            pendingCount.element--
            lock.notifyAll()
        }
    }
}
