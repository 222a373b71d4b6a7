/*
 * Starts the new-note screen, quoting the memo whose guid the given relation holds.
 */
package com.obnevio.lightnote.ui

import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.activity.MemoNewNoteActivity

internal class MemoFeedsQuoteNoteHandler(private val fragment: MemoFeedsFragment) : (MemoRelation) -> Unit {

    override fun invoke(quoteNote: MemoRelation) {
        MemoNewNoteActivity.start(fragment.hostActivity, quoteMemoGuid = quoteNote.memo.guid)
    }
}
