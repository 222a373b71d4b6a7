package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent

/**
 * Hands a [ContentChangedCeEvent] to the composer reachable through
 * [CeEventContext.composerListener].
 */
internal class ContentChangedRunnable(
    private val context: CeEventContext,
    private val ceEvent: CeEvent
) : Runnable {

    override fun run() {
        val composerListener = context.composerListener
        if (composerListener != null) {
            // The cast is a precondition: a mismatch throws ClassCastException on the Handler's
            // thread, where the router cannot catch it.
            val event = ceEvent as ContentChangedCeEvent
            composerListener.onContentChanged(event)
        }
    }
}
