/*
 * Turns a wave-data request from the editor into a resource fetch for the current note. It then
 * queues the first returned attachment, with the requested count, on the context's audio data
 * manager, which does the actual loading.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.GetAudioWaveDataEvent
import logging.Logger
import android.util.Log

/**
 * Loads the wave data of the first audio attachment that matches a [GetAudioWaveDataEvent].
 */
class GetAudioWaveDataHandler : CeEventHandler {
  override fun matches(
    ceEvent: CeEvent
  ): Boolean = ceEvent is GetAudioWaveDataEvent


  override fun handle(
    ceEvent: CeEvent,
    context: CeEventContext
  ) {
    if (ceEvent !is GetAudioWaveDataEvent) return
    val noteGuid = context.fragment?.getNoteGuid()
    if (noteGuid == null) {
      if (Logger.isLoggable(Log.WARN, null)) {
        Logger.log(Log.WARN, null, null, "note guid is null.")
      }
      return
    }
    // With no composerBridge, the safe call skips the fetch entirely; an empty attachment list
    // only logs and returns from the lambda.
    context.composerBridge?.fetchResources(noteGuid, ceEvent.hash,
      ceEvent.reference, true) { attachments ->
      val attachmentCe = attachments.firstOrNull() ?: kotlin.run {
        if (Logger.isLoggable(Log.WARN, null)) {
          Logger.log(Log.WARN, null, null, "attachment is not loaded yet.")
        }
        return@fetchResources
      }
      val count = ceEvent.count
      context.audioDataManager.enqueue(count, attachmentCe)
    }
  }
}
