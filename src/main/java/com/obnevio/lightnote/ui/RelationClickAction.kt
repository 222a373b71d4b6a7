/*
 * Shows the memo more-menu popup anchored to the tapped view for one relation; the popup's menu
 * action goes to QuoteNoteEventPoster, which posts it as a quote event.
 */
package com.obnevio.lightnote.ui

import android.view.View
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.dialog.MemoMoreMenuPopup

internal class RelationClickAction(
    private val activity: ReferenceNoteDetailActivity
) : Function2<View, MemoRelation, Unit> {

    override fun invoke(view: View, relation: MemoRelation) {
        MemoMoreMenuPopup.show(activity, relation, view,
            onMenuAction = QuoteNoteEventPoster)
    }

}
