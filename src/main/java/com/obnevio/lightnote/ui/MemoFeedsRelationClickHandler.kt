/*
 * Shows the memo overflow menu anchored to the clicked view. Menu actions start a quoting note.
 */
package com.obnevio.lightnote.ui

import android.view.View
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.dialog.MemoMoreMenuPopup

internal class MemoFeedsRelationClickHandler(private val fragment: MemoFeedsFragment) : (View, MemoRelation) -> Unit {

    override fun invoke(v: View, entity: MemoRelation) {
        MemoMoreMenuPopup.show(fragment.hostActivity, entity, v, onMenuAction = MemoFeedsQuoteNoteHandler(fragment))
    }

}
