package com.evernote.ui

import android.content.DialogInterface

/** The warning's OK: the notes move as the pre-check was asked. */
internal class ActionClickListener(private val callback: MoveNotesCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.run {
            fragment.moveNotesToNotebook(sourceAccount, targetAccount, notes, moveFlag, notebookGuid, notebookName, flag2, guid2)
        }
    }
}

/** The warning's cancel: nothing moves and the selection ends. */
internal class ConfirmClickListener(private val callback: MoveNotesCallback) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        callback.fragment.endMultiSelectNoteActionMode(true)
    }
}
