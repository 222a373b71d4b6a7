package com.obnevio.lightnote.fragment

import com.obnevio.lightnote.util.LightNoteTrackParam
import android.support.v4.media.TrackEventHelper

/**
 * Fills the search page's "page_shown" show event into the builder given.
 */
object SearchEventInit : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        // The backslash keeps "$receiver" as literal text rather than a string template.
        TrackEventHelper.fill(builder, "\$receiver", "search", "page_shown", "show", "search")
    }
}
