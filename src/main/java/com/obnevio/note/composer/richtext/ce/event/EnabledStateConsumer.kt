package com.obnevio.note.composer.richtext.ce.event

import functional.Callback

/**
 * Callback for the CREATE_TEMPLATE command.
 * Tracks whether the content is enabled and notifies the fragment when
 * that state changes.
 */
internal class EnabledStateConsumer(private val context: CeEventContext) : Callback<Boolean> {
    override fun accept(enabled: Boolean) {
        val changed = context.isEnabled != enabled
        context.isEnabled = enabled
        // Notifies only on a change; isEnabled starts false, so a first false result triggers no
        // callback.
        if (changed) {
            val fragment = context.fragment
            if (fragment != null) {
                fragment.refreshToolbarState()
            }
        }
    }
}
