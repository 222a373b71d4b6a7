package com.obnevio.lightnote.ui

import android.view.View
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.activity.MemoNewNoteActivity
import com.obnevio.lightnote.dialog.MemoMoreMenuPopup

/**
 * The quoted memo page's card menu: opens the memo's more menu at the tapped view; quoting starts
 * a new memo that quotes it.
 */
internal class NoOpObserver(private val activity: ReferenceNoteDetailActivity) : (View, MemoRelation) -> Unit {

    override fun invoke(view: View, entity: MemoRelation) {
        MemoMoreMenuPopup.show(activity, entity, view, onMenuAction = { MemoNewNoteActivity.start(activity, quoteMemoGuid = it.memo.guid) })
    }
}
