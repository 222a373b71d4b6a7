package com.evernote.android.ce.event

/**
 * A cloud font as the editor page knows it: its code, the URL of its file and its state for this
 * user.
 */
data class Font(
    val fontGuid: String?,
    val url: String?,
    val name: String?,
    val hasPurchase: Boolean,
    val isBeta: Boolean,
    val isLimited: Boolean
)

/** The editor page asks for these fonts. */
data class FontsInfo(val fonts: List<Font>) : CeEvent()
