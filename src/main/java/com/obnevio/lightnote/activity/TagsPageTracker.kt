/*
 * Fills a tracking builder with the tag menu page_shown event labelled specific_tag. It differs
 * from AllTagsTracker only in that label.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.LightNoteTrackParam

object TagsPageTracker : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.setCategory("tag_menu")
        builder.setAction("page_shown")
        builder.setLabel("specific_tag")
        builder.setType("show")
        builder.setPage("tags")
    }
}
