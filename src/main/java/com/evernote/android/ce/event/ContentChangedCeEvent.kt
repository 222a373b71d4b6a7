package com.evernote.android.ce.event

/**
 * The note's content changed in the editor; module names the part of the editor that changed it.
 */
data class ContentChangedCeEvent(
    val module: String? = null,
    val isEmpty: Boolean = false
) : CeEvent()
