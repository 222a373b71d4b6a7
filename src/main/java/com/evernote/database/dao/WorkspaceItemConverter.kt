/*
 * Builds a WorkspaceDaoImpl.WorkspaceNotebookRow from the current cursor row. It reads strings
 * from columns 0 to 3 and a long from column 4, in constructor order.
 */
package com.evernote.database.dao

import android.database.Cursor
import converter.CursorConverter

internal object WorkspaceItemConverter : CursorConverter<WorkspaceDaoImpl.WorkspaceNotebookRow> {
    override fun convert(cursor: Cursor) = WorkspaceDaoImpl.WorkspaceNotebookRow(
            cursor.getString(0),
            cursor.getString(1),
            cursor.getString(2),
            cursor.getString(3),
            cursor.getLong(4)
    )
}
