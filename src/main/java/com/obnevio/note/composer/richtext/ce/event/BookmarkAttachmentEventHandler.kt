/*
 * Claims one of three editor event types, picked by kind, and consumes it without acting, so the
 * router stops searching and caches this handler for that message id.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.BookmarkEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertAttachmentEvent
import com.evernote.android.ce.event.ShowLanguageSelectMenuEvent

internal class BookmarkAttachmentEventHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = when (kind) {
        0 -> event is BookmarkEvent
        // Any kind other than 0 or 1 falls through to ShowLanguageSelectMenuEvent.
        1 -> event is InsertAttachmentEvent
        else -> event is ShowLanguageSelectMenuEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        // Matched events are consumed without further action.
    }
}
