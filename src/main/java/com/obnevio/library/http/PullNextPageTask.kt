/*
 * Decides, after a page is handled, whether to fetch another: with more pages it resets pulling
 * and requests the next page for requestTime after the last material's id; otherwise it logs
 * completion, resets pulling and finishes the pull.
 */
package com.obnevio.library.http

import com.obnevio.library.bean.LibraryDataBean
import com.obnevio.library.bean.Material
import logging.Logger
import io.reactivex.functions.Action
import android.util.Log

internal class PullNextPageTask(private val service: LibrarySyncService,
                                private val bean: LibraryDataBean,
                                private val list: ArrayList<Material>,
                                private val requestTime: Long) : Action {
    override fun run() {
        if (bean.hasMore) {
            // continue pull
            LibrarySyncService.clearPulling(service)
            // Needs a non-empty list, since last() throws otherwise; a null id is sent as an empty
            // string.
            LibrarySyncService.pullPage(service, requestTime, list.last().materialId ?: "")
        } else {
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "pull completed")
            }
            LibrarySyncService.clearPulling(service)
            LibrarySyncService.finishPull(service)
        }
    }
}
