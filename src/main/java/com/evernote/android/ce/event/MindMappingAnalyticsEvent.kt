package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * All three strings are non-null, so a payload lacking any of them fails to parse.
 */
@JsonClass(generateAdapter = true)
data class MindMappingAnalyticsEvent(
    val category: String,
    val action: String,
    val label: String
) : CeEvent()
