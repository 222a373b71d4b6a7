/*
 * Fills a tracking parameter builder with the fixed values for the search page being shown.
 */
package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.util.LightNoteTrackParam
import com.obnevio.lightnote.util.LightNoteTracker

object SearchEventInit : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        LightNoteTracker.fill(builder, "\$receiver", "search", "page_shown", "show", "search")
    }
}
