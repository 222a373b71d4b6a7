/*
 * When a search result is tapped, it first records a click_item tracking event and then shows the
 * more-menu popup for that memo, anchored to the tapped view. The popup gets a QuoteNoteOpener as
 * its onMenuAction callback.
 */
package com.obnevio.lightnote.fragment

import android.view.View
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.dialog.MemoMoreMenuPopup
import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.LightNoteTracker

internal class SearchResultItemClickHandler(
    private val fragment: MemoSearchResultFragment
) : (View, MemoRelation) -> Unit {

    /**
     * Fills a tracking builder for the search-result click, labelled with the fragment's search
     * summary and typed as a click on the search page.
     */
    inner class ItemClickTracker : (LightNoteTrackParam.Builder) -> Unit {
        override fun invoke(builder: LightNoteTrackParam.Builder) {
            LightNoteTracker.initEvent(builder, "\$receiver", "search-result", "click_item")
            builder.setLabel(MemoSearchResultFragment.buildSearchSummary(fragment))
            builder.setType("click")
            builder.setPage("search")
        }
    }

    override fun invoke(view: View, entity: MemoRelation) {
        LightNoteTracker.track(ItemClickTracker())
        MemoMoreMenuPopup.show(fragment.hostActivity, entity, view, onMenuAction = QuoteNoteOpener(fragment))
    }
}
