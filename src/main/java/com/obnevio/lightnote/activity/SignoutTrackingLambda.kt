/*
 * Fills a tracking builder for the sign-out click on the settings page, with no label set.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.LightNoteTrackParam

internal object SignoutTrackingLambda : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(p1: LightNoteTrackParam.Builder) {
        p1.setCategory("settings")
        p1.setAction("signout")
        p1.setType("click")
        p1.setPage("settings")
    }
}
