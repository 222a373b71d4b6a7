/*
 * Forwards notification-request events to the notification pipeline by posting the call onto the
 * context's Handler, so showRequest runs on that Handler's thread.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.os.Handler

import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.CeEvent

class ActionNotificationHandler : CeEventHandler {
    override fun matches(ceEvent: CeEvent): Boolean {
        return ceEvent is ActionNotificationRequest
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent !is ActionNotificationRequest) return

        val handler: Handler? = context.handler
        // With no handler or no pipeline, the request is dropped without any error.
        handler?.post {
            context.notificationPipeline?.showRequest(ceEvent)
        }
    }
}
