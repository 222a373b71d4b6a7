package com.obnevio.lightnote.util

import app.util.AppUtils
import com.evernote.client.tracker.Tracker2
import java.util.HashMap

object LightNoteTracker {

    /**
     * The block sets builder fields. A null label is sent as "".
     */
    fun track(block: (LightNoteTrackParam.Builder) -> Unit) {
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
        Tracker2.trackEvent(
            category,
            action,
            label ?: "",
            null,
            map
        )
    }
}
