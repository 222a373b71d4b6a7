package com.obnevio.lightnote.util

import app.util.AppUtils
import com.evernote.client.tracker.AnalyticsTracker
import java.util.HashMap

object LightNoteTracker {

    /**
     * The block sets builder fields. A null label is sent as "".
     */
    fun track(block: LightNoteTrackParam.Builder.() -> Unit) {
        val builder = LightNoteTrackParam.Builder().apply(block)
        val params = builder.build()
        val category = params.category
        val action = params.action
        val label = params.label

        val extras = arrayOf(
            "event_type" to params.type,
            "page" to params.page,
            "noteID" to params.noteId,
        )
        val map = HashMap<String, String>()
        // Extras with null values are dropped, so the tracker never receives null entries.
        for ((key, value) in extras) {
            if (value != null) {
                map[key] = value
            }
        }
        // This log prints every extra, null ones included, unlike the map that is sent.
        AppUtils.logInfo("【打点】category:$category" + ";action:$action;label:$label,extras:${extras.joinToString(prefix = "", postfix = "")}")
        AnalyticsTracker.trackEvent(
            category,
            action,
            label ?: "",
            null,
            map
        )
    }

    /**
     * Sets an event's category, action, type and page on the builder; the name is the builder's
     * own, as the event code passes it.
     */
    @JvmStatic
    fun fill(builder: LightNoteTrackParam.Builder, name: String, category: String, action: String, type: String, page: String) {
        initEvent(builder, name, category, action)
        builder.type = type
        builder.page = page
    }

    /** Sets an event's category and action on the builder. */
    @JvmStatic
    fun initEvent(builder: LightNoteTrackParam.Builder, name: String, category: String, action: String) {
        builder.category = category
        builder.action = action
    }
}
