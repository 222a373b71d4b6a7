/*
 * Fills a tracking builder for the memo item menu being shown, with fixed event labels and the
 * note id taken from the menu.
 */
package com.obnevio.lightnote.dialog

import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.LightNoteTracker

class MemoShowAction(private val menu: MemoMoreMenuPopup) : Function1<LightNoteTrackParam.Builder, Unit> {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        LightNoteTracker.fill(builder, "\$receiver", "item_menu", "page_shown", "show", "item_menu")
        // The id is read from the popup when the builder is invoked, so it reflects the memo the
        // popup holds at that time.
        val memoRelation = menu.memoRelation
        builder.setNoteId(memoRelation.memo.guid)
    }
}
