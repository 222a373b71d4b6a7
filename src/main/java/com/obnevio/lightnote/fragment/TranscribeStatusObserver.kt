/*
 * Shows whether transcription is running. While the value is true, the status spinner is visible
 * and the label reads as transcribing. While it is false, the spinner is gone and the label offers
 * to start transcribing.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R

internal class TranscribeStatusObserver(
    private val fragment: MemoAudioNoteDetailFragment
) : Observer<Boolean> {

    override fun onChanged(transcribing: Boolean) {
        val progressBar = fragment.findCachedViewById(R.id.trascrib_status) as ProgressBar
        progressBar.visibility = if (transcribing) View.VISIBLE else View.GONE
        if (transcribing) {
            (fragment.findCachedViewById(R.id.transcribe_tv) as TextView).setText(R.string.transcribing)
        } else {
            (fragment.findCachedViewById(R.id.transcribe_tv) as TextView).setText(R.string.transcribe_start)
        }
    }
}
