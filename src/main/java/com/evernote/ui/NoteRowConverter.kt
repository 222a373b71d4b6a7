/*
 * Turns one note query cursor row into a NoteRow, reading columns by index in projection order.
 */
package com.evernote.ui

import android.database.Cursor
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import converter.CursorConverter

internal open class NoteRowConverter(private val task: DumpAccountThread) : CursorConverter<Any?> {
    @Nullable
    override fun convert(@NonNull cursor: Cursor): Any? {
        val l = NoteRow(task)
        l.guid = cursor.getString(0)
        l.title = cursor.getString(1)
        l.size = cursor.getLong(2)
        l.sizeDelta = cursor.getLong(3)
        // Only the integer 1 counts as dirty, so 0, 2 or any other value gives false.
        l.dirty = cursor.getInt(4) == 1
        return l
    }
}
