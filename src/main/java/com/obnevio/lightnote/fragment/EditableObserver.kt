/*
 * Reacts to a Boolean editable flag: reloads the memo from arguments, sets sync to match, and
 * switches OCR off when editing is disabled.
 */
package com.obnevio.lightnote.fragment

import androidx.lifecycle.Observer

internal class EditableObserver(private val fragment: MemoImgTextNoteDetailFragment) : Observer<Any?> {
    override fun onChanged(aBoolean: Any?) {
        val editable = aBoolean as Boolean
        fragment.loadMemoFromArguments()
        fragment.autoSaveViewModel.syncServiceEnabled = editable
        if (!editable) {
            fragment.setOcrEnabled(false)
        }
    }
}
