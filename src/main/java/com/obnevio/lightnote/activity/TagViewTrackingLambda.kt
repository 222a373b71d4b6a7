/*
 * Fills a tracking builder for the settings click that sets the homepage view to the tag view,
 * labelled tag_view.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.LightNoteTrackParam

internal object TagViewTrackingLambda : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(p1: LightNoteTrackParam.Builder) {
        p1.setCategory("settings")
        p1.setAction("set_homepage_view")
        p1.setType("click")
        p1.setLabel("tag_view")
        p1.setPage("settings")
    }
}
