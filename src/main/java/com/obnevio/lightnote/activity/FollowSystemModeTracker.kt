/*
 * Fills a tracking builder with the settings set_app_mode click labelled follow_system.
 * DarkModeSelectListener logs it when index 2 is confirmed.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.LightNoteTrackParam

object FollowSystemModeTracker : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.setCategory("settings")
        builder.setAction("set_app_mode")
        builder.setType("click")
        builder.setLabel("follow_system")
        builder.setPage("settings")
    }
}
