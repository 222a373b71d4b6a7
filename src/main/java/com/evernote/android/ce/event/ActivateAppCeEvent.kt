package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp

/**
 * The editor page asks to switch to another editor app; payload is handed on to it.
 */
data class ActivateAppCeEvent(
    val app: CeApp,
    val payload: CeEvent? = null
) : CeEvent()
