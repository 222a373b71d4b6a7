/*
 * One class backs two handler registrations, told apart by the kind value given at construction.
 * Both matches and handle branch on it, treating every non-zero value alike.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.InsertVideoEvent
import com.evernote.android.ce.event.SmartTableActiveEvent

/**
 * Matches [InsertVideoEvent] when [kind] is 0 and [SmartTableActiveEvent] otherwise.
 */
class VideoOrSmartTableHandler(@JvmField val kind: Int) : CeEventHandler {
  override fun matches(
    ceEvent: CeEvent
  ): Boolean = when (kind) {
    0 -> ceEvent is InsertVideoEvent
    else -> ceEvent is SmartTableActiveEvent
  }


  override fun handle(
    ceEvent: CeEvent,
    context: CeEventContext
  ) {
    when (kind) {
      0 -> {
      }
      else -> {
      }
    }
  }
}
