package com.obnevio.lightnote.dialog

import com.obnevio.lightnote.util.LightNoteTrackParam
import track.TrackEventFiller

/**
 * Tracking filler for the item menu being shown, tagged with the memo's note id.
 */
class MemoShowAction(private val menu: MemoMoreMenuPopup) : Function1<LightNoteTrackParam.Builder, Unit> {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        TrackEventFiller.fill(builder, "\$receiver", "item_menu", "page_shown", "show", "item_menu")
        val memoRelation = menu.memoRelation
        builder.setNoteId(memoRelation.memo.noteId)
    }
}
