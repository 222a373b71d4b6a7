package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * A tap on a mind-map node, with the node's position and width on the page.
 */
@JsonClass(generateAdapter = true)
data class NodeClickEvent(
    val canCut: Boolean?,
    val x: Double?,
    val y: Double?,
    val width: Double?
) : CeEvent()
