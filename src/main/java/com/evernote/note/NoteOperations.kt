package com.evernote.note

import android.content.ContentValues
import com.evernote.client.Account

/** Changes to the account's stored notes; each is made when execute() runs. */
class NoteOperations(private val account: Account) {

    /** Puts a note of a shared notebook under the given linked notebook. */
    fun updateLinkedNotebook(linkedNotebookGuid: String?, noteGuid: String?) = Update("linked_notes",
            ContentValues().apply { put("linked_notebook_guid", linkedNotebookGuid) }, noteGuid)

    inner class Update(private val table: String, private val values: ContentValues, private val noteGuid: String?) {
        /** The number of notes changed. */
        fun execute(): Int = account.databaseHelper.writableDatabase.update(table, values, "guid=?", arrayOf(noteGuid))
    }
}
