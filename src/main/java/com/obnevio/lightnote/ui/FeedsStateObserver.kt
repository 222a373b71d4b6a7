/*
 * Applies a new home-page filter to the memo feed: the emitted pair gives the filter type and its
 * parameter, both are stored on the fragment, memos are reloaded, and showing the voice-notes
 * filter is tracked.
 */
package com.obnevio.lightnote.ui

import androidx.lifecycle.Observer
import com.obnevio.lightnote.bean.FilterParam
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.util.LightNoteTracker

internal class FeedsStateObserver(private val fragment: MemoFeedsFragment) : Observer<Any?> {
    // 拿到主页的状态 NoteFilterType
    override fun onChanged(t: Any?) {
        // The observed value must be a Pair, or this cast throws.
        val pair = t as Pair<NoteFilterType, FilterParam>
        MemoFeedsFragment.setNoteFilter(fragment, pair.first)
        MemoFeedsFragment.setFilterParam(fragment, pair.second)
        // The reload runs after both setters so that it reads the new filter type and parameter.
        MemoFeedsFragment.invokeLoadMemos(fragment)
        // 埋点 语音速记
        if (MemoFeedsFragment.getNoteFilter(fragment) == NoteFilterType.AUDIO_NOTE) {
            LightNoteTracker.track {
                category = "homepage"
                action = "page_shown"
                label = "voicenotes"
                type = "show"
            }
        }
    }
}
