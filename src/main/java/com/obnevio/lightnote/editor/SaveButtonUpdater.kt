/*
 * Applies an emptiness flag: disables and half-fades the editor's save button when empty, enables
 * it fully opaque otherwise, then reports the flag to the listener.
 */
package com.obnevio.lightnote.editor

import android.content.Context

private class SaveButtonUpdater(private val editor: MemoEditorComposer, val isEmpty: Boolean) : (Context) -> Unit {

    override fun invoke(context: Context) {
        val enable = !isEmpty
        editor.mSave.isEnabled = enable
        editor.mSave.alpha = if (enable) 1f else 0.5f
        editor.editorListener?.setEmptyState(isEmpty)
    }
}
