/*
 * Handles one of three response event types, chosen by kind; only form-dialog responses have an
 * effect, being converted to a message and passed to the composer bridge.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActiveThreadsEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogResponse
import com.evernote.android.ce.event.ShowBlockMenuEvent

class ResponseEventHandler(val kind: Int) : CeEventHandler {
    override fun matches(ceEvent: CeEvent): Boolean {
        return when (kind) {
            // Kind 0 matches active-thread events, 1 matches form-dialog responses, and any other
            // value matches block-menu events.
            0 -> ceEvent is ActiveThreadsEvent
            1 -> ceEvent is FormDialogResponse
            else -> ceEvent is ShowBlockMenuEvent
        }
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        when (kind) {
            0 -> {
                if (ceEvent !is ActiveThreadsEvent) return
            }
            1 -> {
                if (ceEvent !is FormDialogResponse) return
                // A null or empty conversion is not sent, so the bridge only ever receives
                // non-empty messages.
                context.jsEventParser?.toMessage(ceEvent)?.let {
                    if (it.isNotEmpty()) {
                        context.composerBridge?.resolveFormDialog(it)
                    }
                }
            }
            else -> {
            }
        }
    }
}
