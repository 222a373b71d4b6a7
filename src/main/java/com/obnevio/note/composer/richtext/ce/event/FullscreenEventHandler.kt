/*
 * Consumes awareness-change or fullscreen-background show and hide events without acting; kind 0,
 * 1 or any other value selects the one type an instance claims, so the router registers one
 * instance per type.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AwarenessChangeEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.HideFullscreenBackgroundEvent
import com.evernote.android.ce.event.ShowFullscreenBackgroundEvent

internal class FullscreenEventHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = when (kind) {
        0 -> event is AwarenessChangeEvent
        1 -> event is HideFullscreenBackgroundEvent
        else -> event is ShowFullscreenBackgroundEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        // Matched events are consumed without further action.
    }
}
