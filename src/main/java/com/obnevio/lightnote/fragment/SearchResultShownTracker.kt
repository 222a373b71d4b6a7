/*
 * Fills a tracking builder for the page_shown event of the search results, labelled with the
 * fragment's search summary and typed as show on the search page. It is the shown counterpart of
 * the item click tracker.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.util.LightNoteTracker
import com.obnevio.lightnote.util.LightNoteTrackParam

internal class SearchResultShownTracker(
    private val fragment: MemoSearchResultFragment
) : (LightNoteTrackParam.Builder) -> Unit {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        LightNoteTracker.initEvent(builder, "\$receiver", "search-result", "page_shown")
        builder.setLabel(MemoSearchResultFragment.buildSearchSummary(fragment))
        builder.setType("show")
        builder.setPage("search")
    }
}
