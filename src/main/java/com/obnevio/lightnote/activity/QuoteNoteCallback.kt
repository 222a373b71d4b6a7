/*
 * Opens the new-note screen quoting the memo of the chosen relation, by passing that memo's guid
 * to the launcher.
 */
package com.obnevio.lightnote.activity

import com.evernote.android.room.entity.MemoRelation

class QuoteNoteCallback(private val activity: MemoAggregateEntityActivity) : (MemoRelation) -> Unit {
    override fun invoke(quoteNote: MemoRelation) {
        MemoNewNoteActivity.launcher.start(
            activity, false, quoteMemoGuid = quoteNote.memo.guid
        )
    }
}
