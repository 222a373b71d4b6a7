/*
 * Runs when adding the recorded audio completes. It runs the stop step's optional runnable, then
 * dismisses the progress dialog, printing any exception instead of throwing.
 */
package com.evernote.ui

import io.reactivex.functions.Action

internal class AudioAttachCallback(private val attach: AudioAttachRunnable) : Action {
    override fun run() {
        val fragment = attach.stop.fragment
        val runnable = attach.stop.runnable
        runnable?.run()

        try {
            fragment.removeProgressDialog()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }
}
