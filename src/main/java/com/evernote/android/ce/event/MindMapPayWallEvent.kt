/*
 * Carries an optional paywall type string; an absent or null value becomes null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMapPayWallEvent(
    val type: String?,
) : CeEvent()
