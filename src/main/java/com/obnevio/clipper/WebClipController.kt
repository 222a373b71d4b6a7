package com.obnevio.clipper

import android.content.Context
import android.os.Handler
import com.evernote.client.Account

/**
 * Finishes an account's web clips in the background: clipped pages get their images downloaded
 * and become notes, or are saved as failed clips.
 */
class WebClipController(private val context: Context, private val handler: Handler) {

    /** Starts the work on the handler's thread; a wake-up while it runs makes it look again. */
    fun wakeUp(account: Account) {
        handler.post { WebClipImageDownloadManager.instance.startDownloads(account, context) }
    }
}
