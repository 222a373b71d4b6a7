/*
 * Passes each observed count to the fragment's updateNoteCount, using 0 when the value is null.
 */
package com.obnevio.lightnote.fragment

import androidx.lifecycle.Observer

internal class ReviewSettingIntObserver(
    private val fragment: WidgetReviewSettingFragment,
) : Observer<Int?> {
    override fun onChanged(t: Int?) {
        fragment.updateNoteCount(t ?: 0)
    }
}
