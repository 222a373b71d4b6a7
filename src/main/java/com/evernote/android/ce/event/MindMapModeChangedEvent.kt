/*
 * Carries the new mind map mode as a required, non-null string.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMapModeChangedEvent(
    val mode: String,
) : CeEvent()
