package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.OpenTocPreviewEvent

/**
 * Matches [OpenTocPreviewEvent]; the app has no table-of-contents preview, so the event is
 * consumed without further action.
 */
internal class OpenTocPreviewHandler : CeEventHandler {
    override fun matches(ceEvent: CeEvent): Boolean = ceEvent is OpenTocPreviewEvent

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
    }
}
