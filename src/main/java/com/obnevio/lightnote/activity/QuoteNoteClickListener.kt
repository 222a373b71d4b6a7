/*
 * Opens the more-menu popup for the memo currently shown on the detail screen and can start a new
 * note that quotes it.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.dialog.MemoMoreMenuPopup

internal class QuoteNoteClickListener(
        private val activity: MemoImgTextNoteDetailActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Nothing happens until the view model holds a relation.
        val relation: MemoRelation = activity.detailVm.memoRelationLiveData.value ?: return
        // The popup is anchored to the clicked view.
        MemoMoreMenuPopup.show(
                activity,
                relation,
                view,
                true,
                onMenuAction = { quoteRelation: MemoRelation ->
                    MemoNewNoteActivity.start(
                            activity,
                            quoteMemoGuid = quoteRelation.memo.guid
                    )
                }
        )
    }
}
