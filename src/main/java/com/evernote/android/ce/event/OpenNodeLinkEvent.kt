package com.evernote.android.ce.event

/**
 * A link on a mind-map node: type is "note" for a link to a note, else a web link.
 */
data class OpenNodeLinkEvent(
    val type: String?,
    val url: String?
) : CeEvent()
