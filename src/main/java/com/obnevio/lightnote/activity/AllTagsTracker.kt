/*
 * Fills a tracking builder with the tag menu's page_shown event, labelled all_tags, on the tags
 * page, for any caller that takes a builder lambda.
 */
package com.obnevio.lightnote.activity

import com.obnevio.lightnote.util.LightNoteTrackParam

object AllTagsTracker : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.setCategory("tag_menu")
        builder.setAction("page_shown")
        builder.setLabel("all_tags")
        builder.setType("show")
        builder.setPage("tags")
    }
}
