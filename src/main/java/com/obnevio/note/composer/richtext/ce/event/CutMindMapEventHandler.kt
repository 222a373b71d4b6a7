/*
 * Matches a cut event for kind 0 and consumes it without acting; the mode-change path saves the
 * mind-map view type chosen in the editor for the open note.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CutEvent
import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.obnevio.mindmap.MindMapViewType
import app.mindmap.MindMapHelper

internal class CutMindMapEventHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = when (kind) {
        0 -> event is CutEvent
        else -> false
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        if (kind != 0) handleMindMapModeChanged(event, context)
    }

    private fun handleMindMapModeChanged(event: CeEvent, context: CeEventContext) {
        if (event !is MindMapModeChangedEvent) return

        // Stops quietly when there is no fragment or the note has no guid, since the view type is
        // stored per note.
        val noteFragment = context.fragment ?: return
        val noteGuid = noteFragment.getNoteGuid() ?: return
        // Compares ignoring case: mode "MindMap" gives MIND, while "outline" or any other value
        // gives OUTLINE.
        val viewType = if ("mindmap".equals(event.mode, true)) {
            MindMapViewType.MIND
        } else {
            MindMapViewType.OUTLINE
        }
        MindMapHelper.saveViewType(context.context!!, context.account, noteGuid, viewType)
    }
}
