/*
 * Turns mind-mapping analytics events into tracker calls. It builds a record from the event's
 * category and label, adds the note GUID and the current user id as params, and then reports the
 * category, the action, the builder's value and the label.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMappingAnalyticsEvent
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.util.Global
import com.obnevio.mindmap.analytics.AnalyticsBuilder
import app.analytics.AnalyticsField

class MindMappingAnalyticsHandler : CeEventHandler {
    override fun matches(ceEvent: CeEvent): Boolean {
        return ceEvent is MindMappingAnalyticsEvent
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is MindMappingAnalyticsEvent) {
            val action = ceEvent.action
            val builder = AnalyticsBuilder()
            builder.setLabel(ceEvent.label)
            builder.setCategory(ceEvent.category)
            // With no fragment, the note id param falls back to an empty string instead of being
            // left out.
            val noteGuid = context.fragment?.getNoteGuid() ?: ""
            builder.addParam(Pair(AnalyticsField.NOTE_ID, noteGuid))
            val userId = Global.accountManager().account.userId.toString()
            builder.addParam(Pair(AnalyticsField.USER_ID, userId))
            AnalyticsTracker.trackEvent(
                builder.getCategory(), action, builder.getValue(),
                builder.getLabel(), null
            )
        }
    }
}
