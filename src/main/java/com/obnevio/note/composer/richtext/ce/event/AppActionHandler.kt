/*
 * Routes app-activation and form-dialog events to the fragment UI or the composer bridge,
 * depending on the kind the instance was built with.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Intent

import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.FormDialogRequest
import com.evernote.android.ce.event.SelectTimeEvent
import com.evernote.android.ce.formdialogrequest.FormDialogRequestActivity

/**
 * kind selects the event type: 0 activate app, 1 form dialog request, any other value select time.
 * matches and handle must agree on this mapping.
 */
class AppActionHandler(val kind: Int) : CeEventHandler {
    override fun matches(ceEvent: CeEvent): Boolean {
        return when (kind) {
            0 -> ceEvent is ActivateAppCeEvent
            1 -> ceEvent is FormDialogRequest
            else -> ceEvent is SelectTimeEvent
        }
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        when (kind) {
            0 -> {
                if (ceEvent !is ActivateAppCeEvent) return
                // The template manager opens in the fragment, and other unlisted apps are ignored;
                // the CE app forwards its payload only when both the payload and the parsed
                // message are non-null.
                when (ceEvent.app) {
                    CeApp.TEMPLATE_MANAGER -> {
                        context.fragment?.openTemplateManager()
                    }
                    CeApp.CE -> {
                        ceEvent.payload?.let { event ->
                            context.jsEventParser?.toMessage(event)?.let { message ->
                                context.composerBridge?.activateApp(message)
                            }
                        }
                    }
                    else -> {
                        // no-op
                    }
                }
            }
            1 -> {
                if (ceEvent !is FormDialogRequest) return

                // Without a fragment no activity is started, because the result has to be
                // delivered back to that fragment.
                context.fragment?.let { fragment ->
                    val intent = Intent(context.context, FormDialogRequestActivity::class.java).also {
                        // The whole request travels as a single extra under this key, so the
                        // receiving side has to read the same key.
                        it.putExtra("EXTRA_FORM_DIALOG_REQUEST", ceEvent)
                    }
                    // Request code 928 identifies this launch when the fragment later receives the
                    // activity result.
                    fragment.startActivityForResult(
                        intent,
                        928
                    )
                }
            }
            else -> {
                if (ceEvent is SelectTimeEvent) {
                    TODO("Not yet implemented")
                }
            }
        }
    }
}
