package com.evernote.database.dao

import app.note.NoteList
import zj.k_2

/**
 * Passes every notebook except the one with this guid; elements must be Notebook.
 */
class GuidNotEqualsPredicate<T>(private val guid: String) : k_2<T> {
    override fun test(t: T): Boolean = (t as NoteList).guid != guid
}
