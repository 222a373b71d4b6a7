package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.SetResponseDataEvent

/**
 * Matches [SetResponseDataEvent]; the page keeps the data it sets, so the event is consumed
 * without further action.
 */
internal class SetResponseDataHandler : CeEventHandler {
    override fun matches(ceEvent: CeEvent): Boolean = ceEvent is SetResponseDataEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    }
}
