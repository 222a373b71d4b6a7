/*
 * Fills a tracking builder with the calendar card_click event labelled add_item, as a function
 * object that can be handed to a tracker.
 */
package com.obnevio.lightnote.adapter.viewholder

import com.obnevio.lightnote.util.LightNoteTrackParam

internal object AddItemEventConfigurator : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.setCategory("calendar")
        builder.setAction("card_click")
        builder.setLabel("add_item")
        builder.setType("click")
        builder.setPage("calendar")
    }
}
