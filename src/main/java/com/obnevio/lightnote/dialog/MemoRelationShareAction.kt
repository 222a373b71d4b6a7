/*
 * Fills a tracking builder for a memo share click from the preview, adding the memo's guid and the
 * current layout style.
 */
package com.obnevio.lightnote.dialog

import com.evernote.util.EditionHelper
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.bean.LayoutMode
import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.MemoPrefs

class MemoRelationShareAction(private val memoRelation: MemoRelation): Function1<LightNoteTrackParam.Builder, Unit> {

    override fun invoke(builder: LightNoteTrackParam.Builder) {
        // These are fixed literals; the escaped "\$receiver" is passed as the literal text with a
        // dollar sign.
        EditionHelper.setTrackingFields(builder, "\$receiver", "homepage", "click_item_menu", "item_preview", "click")
        builder.setNoteId(memoRelation.memo.guid)
        // A stored STAGGERED_GRID layout type gives "tag_view", and every other stored type gives
        // "list_view".
        builder.page = if (MemoPrefs.getMemoLayoutStyle() == LayoutMode.STAGGERED_GRID.type) "tag_view" else "list_view"
    }

}
