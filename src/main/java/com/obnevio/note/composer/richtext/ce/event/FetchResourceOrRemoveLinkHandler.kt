/*
 * Serves two handler registrations chosen by kind, with the non-zero one dealing with removal of a
 * bidirectional link.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.net.Uri
import android.text.TextUtils
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FetchResourceStateEvent
import com.evernote.android.ce.event.RemoveBiDirectionalLink
import space.link.LinkUtils
import logging.Logger
import android.util.Log

/**
 * Matches [FetchResourceStateEvent] when [kind] is 0 and [RemoveBiDirectionalLink] otherwise.
 */
class FetchResourceOrRemoveLinkHandler(@JvmField val kind: Int) : CeEventHandler {
  override fun matches(
    ceEvent: CeEvent
  ): Boolean = when (kind) {
    0 -> ceEvent is FetchResourceStateEvent
    else -> ceEvent is RemoveBiDirectionalLink
  }


  override fun handle(
    ceEvent: CeEvent,
    context: CeEventContext
  ) {
    when (kind) {
      0 -> {
      }
      else -> {
        (ceEvent as? RemoveBiDirectionalLink)?.let { event ->
          val href = Uri.parse(event.href)
          // Only note links are examined; the href is parsed into a Uri so that LinkUtils can test
          // it and pull out the destination note guid.
          if (LinkUtils.isNoteLink(href)) {
            val destNoteGuid = LinkUtils.extractNoteGuid(href)
            val souceNoteGuid = context.fragment?.getNoteGuid()
            // A missing guid, whether because the link carries none or because the fragment is
            // absent or has no note, only produces a warning log.
            if (TextUtils.isEmpty(destNoteGuid) || TextUtils.isEmpty(souceNoteGuid)) {
              if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "RemoveBiDirectionalLinkHandlersource note id or dest note id is empty!")
              }
            }
          }
        }
      }

    }
  }
}
