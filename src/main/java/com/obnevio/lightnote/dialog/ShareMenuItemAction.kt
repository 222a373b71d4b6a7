/*
 * Fills a tracking builder for a click on the share item in the memo more menu, with fixed labels
 * and the note id taken from the menu.
 */
package com.obnevio.lightnote.dialog

import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.LightNoteTracker

class ShareMenuItemAction(private val menu: MemoMoreMenuPopup) : Function1<LightNoteTrackParam.Builder, Unit> {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        LightNoteTracker.fill(builder, "\$receiver", "item_menu", "click_share", "click", "item_menu")
        // The memo is read from the popup when the builder is invoked.
        val memoRelation = menu.memoRelation
        builder.setNoteId(memoRelation.memo.guid)
    }
}
