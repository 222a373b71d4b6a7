/*
 * One class serves two handler registrations. Both matches and handle branch on kind, so a handler
 * built with a given kind value answers only to that value's event type.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.android.ce.event.OpenTaskEvent

/**
 * Matches [EditTableColumnTitleEvent] when [kind] is 0 and [OpenTaskEvent] otherwise.
 */
class EditTableTitleOrOpenTaskHandler(@JvmField val kind: Int) : CeEventHandler {
  override fun matches(
    ceEvent: CeEvent
  ): Boolean = when (kind) {
    0 -> ceEvent is EditTableColumnTitleEvent
    else -> ceEvent is OpenTaskEvent
  }


  override fun handle(
    ceEvent: CeEvent,
    context: CeEventContext
  ) {
    when (kind) {
      0 -> {
      }
      else -> {
        val top = ceEvent is OpenTaskEvent
      }
    }
  }
}
