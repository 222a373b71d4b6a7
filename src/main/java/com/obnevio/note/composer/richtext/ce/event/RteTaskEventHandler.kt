/*
 * Consumes rich-text apply-done, task-info and edit-task-name-dialog events with no action; each
 * instance claims only the type its kind selects, with any kind other than 0 or 1 taking the
 * dialog event.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.GetTaskInfoEvent
import com.evernote.android.ce.event.ShowEditTaskNameDialogEvent

internal class RteTaskEventHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = when (kind) {
        0 -> event is ApplyRteDoneEvent
        1 -> event is GetTaskInfoEvent
        else -> event is ShowEditTaskNameDialogEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        // Matched events are consumed without further action.
    }
}
