/*
 * Opens MemoNewNoteActivity to quote the chosen relation's memo, passing its guid and false. It
 * starts from the search fragment's activity, and requireActivity throws if the fragment is not
 * attached.
 */
package com.obnevio.lightnote.fragment

import androidx.fragment.app.FragmentActivity
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.activity.MemoNewNoteActivity

internal class QuoteNoteOpener(
    private val fragment: MemoSearchResultFragment
) : (MemoRelation) -> Unit {

    override fun invoke(quoteNote: MemoRelation) {
        val activity: FragmentActivity = fragment.requireActivity()
        MemoNewNoteActivity.start(activity, false, quoteMemoGuid = quoteNote.memo.guid)
    }
}
