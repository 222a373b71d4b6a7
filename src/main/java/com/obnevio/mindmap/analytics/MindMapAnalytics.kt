/*
 * Sends the mind map editor's events to the analytics tracker under one category, each tagged with
 * the note's id and the signed-in user's id. Both public calls go through send. It puts these
 * shared fields on a builder first and then runs the caller's block on that same builder.
 */
package com.obnevio.mindmap.analytics

import app.analytics.AnalyticsField
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.util.Global
import com.obnevio.mindmap.MindMapFragment

/** The mind map editor's events, each with its note and user ids. */
object MindMapAnalytics {
    private const val CATEGORY = "mindmap_editor"

    fun track(fragment: MindMapFragment, action: String, fill: AnalyticsBuilder.() -> Unit) {
        send(action, fragment.getNoteGuid(), fill)
    }

    fun trackLinkOpened(editMode: Boolean, noteLink: Boolean, noteGuid: String?) {
        send("click_open_link", noteGuid) {
            setPage(if (editMode) "edit" else "view")
            addParam(if (noteLink) "note" else "web")
        }
    }

    private fun send(action: String, noteGuid: String?, fill: AnalyticsBuilder.() -> Unit) {
        val builder = AnalyticsBuilder().apply {
            category = CATEGORY
            // A null note id is sent as an empty string, so the note id field is present on every
            // event.
            addField(AnalyticsField.NOTE_ID to (noteGuid ?: ""))
            addField(AnalyticsField.USER_ID to Global.accountManager().account.userId.toString())
            fill()
        }
        AnalyticsTracker.trackEvent(builder.category, action, builder.label, builder.value, builder.fields)
    }
}
