/*
 * Fills a tracking builder for deleting a search history entry. Only the action differs from the
 * history click event; all other fields match it.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.util.LightNoteTrackParam

internal object SearchHistoryDeleteTracking : (LightNoteTrackParam.Builder) -> Unit {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.apply {
            category = "search"
            action = "delete_search_history"
            label = "search_front"
            type = "click"
            page = "search"
        }
    }
}
