/*
 * Click handler for the all-notes entry that logs a menu click event and then switches the
 * user-info screen's note filter to show every note.
 */
package com.obnevio.lightnote.ui

import android.view.View
import com.obnevio.lightnote.bean.NoteFilterType
import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.LightNoteTracker

/**
 * 全部笔记列表按钮
 */
internal class AllNotesClickListener(
    private val userInfoMainActivity: UserInfoMainActivity
) : View.OnClickListener {

    /**
     * Fills the tracking builder with fixed values marking a menu click on the all-items entry.
     */
    object AllNotesAnalyticsAction : (LightNoteTrackParam.Builder) -> Unit {

        override fun invoke(builder: LightNoteTrackParam.Builder) {
            builder.setCategory("menu")
            builder.setAction("menu_click")
            builder.setLabel("all_items")
            builder.setType("click")
        }
    }

    override fun onClick(v: View?) {
        LightNoteTracker.track(AllNotesAnalyticsAction)

        // Runs after tracking, so the event is logged even if the switch changes the screen.
        userInfoMainActivity.switchFilter(NoteFilterType.ALL_NOTE)
    }
}
