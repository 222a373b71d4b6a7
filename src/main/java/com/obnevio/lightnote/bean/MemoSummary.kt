/*
 * Holds a memo's identifier, voice and image resources and summary text, and lazily builds a
 * styled summary that stays cached until the summary is set again.
 */
package com.obnevio.lightnote.bean

import android.text.Spannable
import androidx.annotation.Keep
import com.evernote.Evernote
import com.obnevio.lightnote.widget.LightNoteWebTextUtils

@Keep
class MemoSummary {
    var guid: String = ""

    var voiceList: List<JourneyResource>? = null

    var imageList: List<JourneyResource>? = null

    /**
     * True only when voiceList is non-null and non-empty.
     */
    val isAudioMemo: Boolean
        get() = voiceList?.isEmpty()?.not() ?: false

    var summary: String? = null
        set(value) {
            field = value
            // Dropping the cache makes the next specialSummary read rebuild from the new text.
            specialSummary = null
        }

    val specialMarks: List<String>? = null

    var specialSummary: Spannable? = null
        get() {
            if (field == null && summary != null) {
                field = LightNoteWebTextUtils.toSpannableWithCapsules(
                        Evernote.getEvernoteApplicationContext(),
                        summary ?: "",
                        null)
            }
            return field
        }

    var hasReference: Boolean = false
}
