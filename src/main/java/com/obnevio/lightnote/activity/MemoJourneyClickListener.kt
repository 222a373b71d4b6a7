/*
 * Handles a click by sending a calendar search-click tracking event, then opening
 * MemoSearchActivity from the given MemoJourneyActivity.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.obnevio.lightnote.util.LightNoteTracker

internal class MemoJourneyClickListener(private val activity: MemoJourneyActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        LightNoteTracker.track {
            category = "calendar"
            action = "click_search"
            type = "click"
            page = "calendar"
        }
        MemoSearchActivity.start(activity)
    }
}
