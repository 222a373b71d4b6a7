/*
 * Fills a tracking builder with the calendar card_click event labelled memory.
 * MemoResClickListener passes it to LightNoteTracker.track.
 */
package com.obnevio.lightnote.adapter.viewholder

import com.obnevio.lightnote.util.LightNoteTrackParam

internal object MemoryEventConfigurator : (LightNoteTrackParam.Builder) -> Unit {
    override fun invoke(builder: LightNoteTrackParam.Builder) {
        builder.setCategory("calendar")
        builder.setAction("card_click")
        builder.setLabel("memory")
        builder.setType("click")
        builder.setPage("calendar")
    }
}
