/*
 * Consumes rich-text conversion-finished, math-block or start-recording events with no action;
 * kind picks the single type matched, and claiming it keeps later handlers in the router's list
 * from seeing it.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ConvertRteFinishedEvent
import com.evernote.android.ce.event.LatexMathBlockEvent
import com.evernote.android.ce.event.StartRecordAudioEvent

internal class RteMathAudioEventHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = when (kind) {
        0 -> event is ConvertRteFinishedEvent
        1 -> event is LatexMathBlockEvent
        else -> event is StartRecordAudioEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        // Matched events are consumed without further action.
    }
}
