/*
 * Dismisses the progress dialog on the handler when no recording file exists.
 */
package com.evernote.ui

internal class AudioFileMissingRunnable(private val stop: AudioStopRunnable) : Runnable {
    override fun run() {
        stop.fragment.removeProgressDialog()

    }
}
