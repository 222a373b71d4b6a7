/*
 * Consumes thread-deactivation events for kind 0 and attachment-menu openings for any other kind,
 * without acting on either; the match alone stops the router's search.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DeActiveThreadsEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent

internal class ThreadAttachmentEventHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = when (kind) {
        0 -> event is DeActiveThreadsEvent
        else -> event is OpenAttachmentMenuEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        // Matched events are consumed without further action.
    }
}
