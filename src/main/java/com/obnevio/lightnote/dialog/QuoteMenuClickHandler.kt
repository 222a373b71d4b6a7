package com.obnevio.lightnote.dialog

import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.LightNoteTracker

internal class QuoteMenuClickHandler(private val popup: MemoMoreMenuPopup) : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        // Tags this click as the quote action of the item menu, then records the memo guid as the
        // note id.
        LightNoteTracker.fill(builder, "\$receiver", "item_menu", "click_quote", "click", "item_menu")
        builder.setNoteId(popup.memoRelation.memo.guid)
    }
}
