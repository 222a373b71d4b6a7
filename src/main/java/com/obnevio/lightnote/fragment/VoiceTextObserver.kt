/*
 * Copies each emitted transcript string into the voice text view; a null value is set as is, and
 * TextView shows it as empty.
 */
package com.obnevio.lightnote.fragment

import android.widget.TextView
import androidx.lifecycle.Observer
import com.obnevio.lightnote.R

internal class VoiceTextObserver(
    private val fragment: MemoAudioNoteDetailFragment
) : Observer<String?> {

    override fun onChanged(text: String?) {
        (fragment.findCachedViewById(R.id.voiceText) as TextView).text = text
    }
}
