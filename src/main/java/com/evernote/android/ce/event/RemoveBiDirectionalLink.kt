package com.evernote.android.ce.event

/**
 * A link between two notes was removed; href is the link's target.
 */
data class RemoveBiDirectionalLink(val href: String?) : CeEvent()
