/*
 * Turns one notebook query cursor row into a NotebookRow, reading guid, name and size by index.
 */
package com.evernote.ui

import android.database.Cursor
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import converter.CursorConverter

internal open class NotebookRowConverter(private val task: DumpAccountThread) : CursorConverter<Any?> {
    @Nullable
    override fun convert(@NonNull cursor: Cursor): Any? {
        val l = NotebookRow(task)
        l.guid = cursor.getString(0)
        l.name = cursor.getString(1)
        l.size = cursor.getLong(2)
        return l
    }
}
