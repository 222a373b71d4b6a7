/*
 * Fills a tracking builder with the settings set_app_mode click labelled light_mode.
 * DarkModeSelectListener logs it when index 1 is confirmed.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.LightNoteTrackParam

object LightModeTracker : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.setCategory("settings")
        builder.setAction("set_app_mode")
        builder.setType("click")
        builder.setLabel("light_mode")
        builder.setPage("settings")
    }
}
