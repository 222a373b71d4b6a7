package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.util.LightNoteTrackParam

/**
 * Fills a tracking builder for a click on a search history entry, with fixed search-page category,
 * action, label, type and page.
 */
internal object SearchHistoryClickTracking : (LightNoteTrackParam.Builder) -> Unit {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.apply {
            category = "search"
            action = "click_search_history"
            label = "search_front"
            type = "click"
            page = "search"
        }
    }
}
