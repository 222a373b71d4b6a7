/*
 * Fills a tracking builder for the text-size click on the settings page, with no label set.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.LightNoteTrackParam

internal object TextSizeTrackingLambda : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(p1: LightNoteTrackParam.Builder) {
        p1.setCategory("settings")
        p1.setAction("set_text_size")
        p1.setType("click")
        p1.setPage("settings")
    }
}
