/*
 * Reads the notebook-sharing columns of the current cursor row and packs them into one
 * RemoteNotebook value; integer columns go through EditionHelper.getIntColumn, while text columns
 * are read by their column index.
 */
package com.evernote.provider

import android.database.Cursor
import com.evernote.util.EditionHelper
import converter.CursorConverter
import app.remote.notebook.RemoteNotebook
import com.evernote.ui.notebook.NotebookQueries

/**
 * Converts a cursor row into a [RemoteNotebook].
 */
internal class NoteRowConverter(
        selector: NotebookQueries.Remote.LinkedNotebookSelector
) : CursorConverter<Any?> {

    /**
     * Reads only the row the cursor already points at and never moves the cursor, so the caller
     * must position it before each call.
     */
    override fun convert(cursor: Cursor): RemoteNotebook {
        val remoteSource = EditionHelper.getIntColumn(cursor, "remote_source")
        val guid = cursor.getString(cursor.getColumnIndex("guid"))
        val notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"))
        val shareName = cursor.getString(cursor.getColumnIndex("share_name"))
        val stack = cursor.getString(cursor.getColumnIndex("stack"))
        val usn = EditionHelper.getIntColumn(cursor, "usn")
        val notebookUsn = EditionHelper.getIntColumn(cursor, "notebook_usn")
        val shareKey = cursor.getString(cursor.getColumnIndex("share_key"))
        val permissions = EditionHelper.getIntColumn(cursor, "permissions")
        // Named arguments keep the order of the reads above independent of the constructor's
        // parameter order.
        return RemoteNotebook(
                guid = guid,
                usn = usn,
                shareName = shareName,
                shareKey = shareKey,
                notebookGuid = notebookGuid,
                stack = stack,
                permissions = permissions,
                remoteSource = remoteSource,
                notebookUsn = notebookUsn
        )
    }
}
