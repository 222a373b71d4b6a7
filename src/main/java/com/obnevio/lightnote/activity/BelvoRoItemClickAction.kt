/*
 * Handles a click on a memo in the tag aggregate list. It first records a tag-menu analytics
 * event, then shows the more-menu popup anchored to the clicked view. Menu actions go to
 * QuoteNoteOpenAction, which opens a new note that quotes that memo.
 */
package com.obnevio.lightnote.activity

import android.view.View
import com.evernote.android.room.entity.MemoRelation
import com.obnevio.lightnote.dialog.MemoMoreMenuPopup
import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.LightNoteTracker

internal class BelvoRoItemClickAction(val activity: MemoAggregateTagActivity) :Function2<View,MemoRelation,Unit>{
    override fun invoke(view: View, entity: MemoRelation) {
        //打点 tag 菜单点击
        LightNoteTracker.track(TagMenuAnalytics)
        MemoMoreMenuPopup.show(activity, entity, view, onMenuAction = QuoteNoteOpenAction(activity))
    }
    /**
     * Builder callback for the tracker; it fills the event fields for a click on the tag menu.
     */
    object TagMenuAnalytics :Function1<LightNoteTrackParam.Builder, Unit>{
        override fun invoke(builder: LightNoteTrackParam.Builder) {
            LightNoteTracker.fill(builder, "\$receiver", "tag_menu","click_tag","click","tags")
        }
    }
}
