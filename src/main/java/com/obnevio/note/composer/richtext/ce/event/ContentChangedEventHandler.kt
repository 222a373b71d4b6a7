package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentChangedCeEvent
import app.device.LogcatLogger
import android.util.Log

/**
 * Handles [ContentChangedCeEvent]: posts a [ContentChangedRunnable] to the
 * context's handler, which hands the event to the composer.
 */
internal class ContentChangedEventHandler : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = event is ContentChangedCeEvent

    override fun handle(event: CeEvent, context: CeEventContext) {
        if (event !is ContentChangedCeEvent) return

        LogcatLogger.log(Log.DEBUG, null, null, "ContentChangedCeEventHandler contentChanged params is: ${event.module}")
        // With a null handler the event is dropped. Otherwise the composer call runs later on that
        // Handler's looper, outside the router's catch.
        context.handler?.post(ContentChangedRunnable(context, event))
    }
}
