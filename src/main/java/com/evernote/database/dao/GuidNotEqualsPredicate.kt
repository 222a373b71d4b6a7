/*
 * Rx filter that passes items whose guid differs from the given one; every item is cast to
 * NoteList, so other types throw.
 */
package com.evernote.database.dao

import app.note.NoteList
import io.reactivex.functions.Predicate

class GuidNotEqualsPredicate<T : Any>(private val guid: String) : Predicate<T> {
    override fun test(t: T): Boolean = (t as NoteList).guid != guid
}
