/*
 * Consumes download-resource events silently for kind 0; for any other kind it claims
 * template-opening events and records one analytics event for each.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DownloadResourceEvent
import com.evernote.android.ce.event.OpenSuperTemplateEvent
import com.evernote.client.tracker.AnalyticsTracker

internal class DownloadTemplateEventHandler(private val kind: Int) : CeEventHandler {
    override fun matches(event: CeEvent): Boolean = when (kind) {
        0 -> event is DownloadResourceEvent
        else -> event is OpenSuperTemplateEvent
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        // Kind 0 events need no work.
        if (kind != 0) handleOpenTemplate(event)
    }

    private fun handleOpenTemplate(event: CeEvent) {
        if (event !is OpenSuperTemplateEvent) return
        // runCatching swallows any tracker failure, so it never reaches the router's error log.
        runCatching {
            AnalyticsTracker.trackEvent("s_Templates", "click_yx_templates_entrance", "click_uno_nullnote", null)
        }
    }
}
