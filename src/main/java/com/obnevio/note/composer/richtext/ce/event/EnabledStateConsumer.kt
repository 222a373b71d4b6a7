package com.obnevio.note.composer.richtext.ce.event

import callback.AttachmentSaveCallback

/**
 * Callback for the CREATE_TEMPLATE command.
 * Tracks whether the content is enabled and notifies the fragment when
 * that state changes.
 */
internal class EnabledStateConsumer<T>(private val context: CeEventContext) : AttachmentSaveCallback<Any?> {
    override fun accept(obj: Any?) {
        val enabled = obj as Boolean
        val changed = context.isEnabled != enabled
        context.isEnabled = enabled
        // Notifies only on a change; isEnabled starts false, so a first false result triggers no
        // callback. A null or non-Boolean result throws.
        if (changed) {
            val fragment = context.fragment
            if (fragment != null) {
                fragment.onEnabledStateChanged()
            }
        }
    }
}
