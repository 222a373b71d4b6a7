package com.evernote.ui

import android.text.Editable
import com.evernote.ui.widget.SimpleTextWatcher

/**
 *
 * A text watcher which keeps all texts in a single line by replacing all new line characters with another character.
 *
 */
class NewlineReplacingWatcher(private val replacement: CharSequence = " ") :
    SimpleTextWatcher() {

    /**
     * Replaces only the first newline in each call. Editing the Editable here calls this watcher
     * again, so "a\nb\nc" takes two passes. The replacement must not contain a newline, or the
     * passes never end.
     */
    override fun afterTextChanged(editable: Editable) {
        val newLineIdx = editable.indexOf('\n')
        if (newLineIdx >= 0) {
            editable.replace(newLineIdx, newLineIdx + 1, replacement)
        }
    }

}
