/*
 * Builds a NoteWorkspaceItem from the current cursor row, reading name, guid and update time from
 * columns 0, 1 and 2.
 */
package com.evernote.database.dao

import android.database.Cursor
import converter.CursorConverter

internal object NoteWorkspaceItemConverter : CursorConverter<NoteWorkspaceItem> {
    override fun convert(cursor: Cursor) = NoteWorkspaceItem(
            cursor.getString(0), cursor.getString(1), cursor.getLong(2)
    )
}
