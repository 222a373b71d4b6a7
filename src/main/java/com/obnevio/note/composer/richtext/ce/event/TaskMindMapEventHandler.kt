/*
 * Claims task-created, mind-map block-menu or super-note events by kind and does nothing with
 * them; once matched, the router caches this instance for the event's message id and skips
 * matching next time.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CreateTaskSuccessEvent
import com.evernote.android.ce.event.MindMapBlockMenuEvent
import com.evernote.android.ce.event.SuperNoteEvent

internal class TaskMindMapEventHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = when (kind) {
        0 -> event is CreateTaskSuccessEvent
        1 -> event is MindMapBlockMenuEvent
        else -> event is SuperNoteEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        // Matched events are consumed without further action.
    }
}
