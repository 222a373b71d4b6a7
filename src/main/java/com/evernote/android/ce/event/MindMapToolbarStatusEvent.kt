/*
 * Reports which mind map toolbar actions are available, plus a hidden flag and an optional related
 * link; every field is nullable, so an absent value means unknown.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMapToolbarStatusEvent(
    val hidden: Boolean?,
    val canAddChild: Boolean?,
    val canAddSibling: Boolean?,
    val canDeleteNode: Boolean?,
    val canEditLink: Boolean?,
    val undo: Boolean?,
    val redo: Boolean?,
    val canIncreaseIndent: Boolean?,
    val canDecreaseIndent: Boolean?,
    val relatedUrl: OpenNodeLinkEvent?
) : CeEvent()
