/*
 * Treats two denied-action events less than 500 ms apart as a signal to mark the resource cache
 * denied and refresh it, unless editing is blocked or the note host is active.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionDeniedCeEvent
import com.evernote.android.ce.event.CeEvent

class ActionDeniedHandler : CeEventHandler {
    override fun matches(ceEvent: CeEvent): Boolean {
        return ceEvent is ActionDeniedCeEvent
    }

    private var lastDeniedTime = 0L

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent !is ActionDeniedCeEvent) return
        val fragment = context.fragment
        val readOnly = fragment?.isReadOnly ?: true
        val noteHostActive = context.noteHost?.isActive() ?: false
        val notAllowToRefresh = readOnly || noteHostActive

        // Events at 1000 and 1300 ms give 300 < 500, so the second one refreshes; a missing
        // fragment counts as read-only, and the stamp below is updated either way.
        if ((System.currentTimeMillis() - lastDeniedTime) < 500 && !notAllowToRefresh) {
            context.resourceCache.setDenied(true)
            context.resourceCache.refresh()
        }

        lastDeniedTime = System.currentTimeMillis()
    }
}
