/*
 * Menu action that opens the new-note screen with the chosen memo's guid as the quoted memo,
 * passing false as the launcher's second argument.
 */
package com.obnevio.lightnote.activity

import com.evernote.android.room.entity.MemoRelation

internal class QuoteNoteOpenAction(val activity: MemoAggregateTagActivity) :Function1<MemoRelation,Unit>{
    override fun invoke(quoteNote: MemoRelation) {
        MemoNewNoteActivity.launcher.start(
                activity,
                false,
                quoteMemoGuid = quoteNote.memo.guid
        )
    }
}
