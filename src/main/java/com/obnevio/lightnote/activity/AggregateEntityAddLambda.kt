/*
 * Opens the memo more-menu popup for a tapped entity, anchored at the tapped view, with menu
 * actions routed to QuoteNoteCallback.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.evernote.android.room.entity.EntityData
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.dialog.MemoMoreMenuPopup

internal class AggregateEntityAddLambda(
    private val activity: MemoAggregateEntityActivity,
) :
    Function2<View, EntityData, Unit> {
    override fun invoke(p1: View, p2: EntityData) {
        // The memo holds only the entity's guid and the current time as last sync time; no other
        // field is set before the popup gets it.
        val memo = Memo.MemoBuilder().apply {
            setGuid(p2.memoGuid)
            setLastSyncTime(System.currentTimeMillis())
        }.build()
        val memoRelation = MemoRelation().apply {
            this.memo = memo
        }
        MemoMoreMenuPopup.show(
            activity,
            memoRelation,
            p1,
            onMenuAction = QuoteNoteCallback(activity)
        )
    }
}
