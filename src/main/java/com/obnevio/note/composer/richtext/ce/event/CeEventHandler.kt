package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent

/**
 * One handler of the events that the note editor's page sends: [CeEventRouter] hands an event to
 * the first handler that matches it.
 */
interface CeEventHandler {

    fun matches(ceEvent: CeEvent): Boolean

    fun handle(ceEvent: CeEvent, context: CeEventContext)
}
