/*
 * Consumes copy, link-menu or block-paywall events without acting; the constructor's kind picks
 * the single type an instance claims, and a claimed event goes no further down the router's list.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.CopyEvent
import com.evernote.android.ce.event.LinkMenuEvent
import com.evernote.android.ce.event.SuperNoteBlockPaywallEvent

internal class CopyLinkPaywallEventHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = when (kind) {
        0 -> event is CopyEvent
        1 -> event is LinkMenuEvent
        else -> event is SuperNoteBlockPaywallEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        // Matched events are consumed without further action.
    }
}
