/*
 * Fills a tracking builder with the settings set_app_mode click labelled dark_mode.
 * DarkModeSelectListener logs it when index 0 is confirmed.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.LightNoteTrackParam

object DarkModeTracker : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.setCategory("settings")
        builder.setAction("set_app_mode")
        builder.setType("click")
        builder.setLabel("dark_mode")
        builder.setPage("settings")
    }
}
