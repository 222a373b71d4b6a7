/*
 * Dismisses the progress dialog on the handler after a zero-length recording.
 */
package com.evernote.ui

internal class AudioEmptyFileRunnable(private val stop: AudioStopRunnable) : Runnable {
    override fun run() {
        stop.fragment.removeProgressDialog()
    }

}
