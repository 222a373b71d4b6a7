/*
 * Resumes a suspended coroutine with false when a download fails, after logging the file's
 * absolute path at debug level.
 */
package com.obnevio.lightnote.viewmodel

import com.evernote.android.room.entity.MemoRes
import logging.Logger
import java.io.File
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import android.util.Log

private class DownloadErrorCallback(
    private val cont: Continuation<Boolean>,
    private val memoRes: MemoRes,
    private val file: File
) : () -> Unit {
    override fun invoke() {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "downloadAudioFileIfNecessary: ${file.absolutePath} error")
        }
        // False tells the suspended caller that the download failed, and a continuation may be
        // resumed only once.
        cont.resume(false)
    }
}
