package com.evernote.android.ce.event

/**
 * Asks the editor to make a template of the note, or to update the template templateGuid.
 */
data class CreateTemplateCeEvent(
    val templateGuid: String?,
    val isTemplate: Boolean
) : CeEvent()
