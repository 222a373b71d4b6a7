package com.obnevio.lightnote.dialog

import com.obnevio.lightnote.util.LightNoteTrackParam
import app.text.CommonUtils

internal class QuoteMenuClickHandler(private val popup: MemoMoreMenuPopup) : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        // Tags this click as the quote action of the item menu, then records the memo id as the
        // type id.
        CommonUtils.populateFieldsChecked(builder, "\$receiver", "item_menu", "click_quote", "click", "item_menu")
        builder.param_type_id(popup.memoRelation.memo.id)
    }
}
