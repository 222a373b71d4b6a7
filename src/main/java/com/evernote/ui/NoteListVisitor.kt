/*
 * Callback contract for code that acts on a NoteListFragment instance.
 */
package com.evernote.ui

interface NoteListVisitor {
    fun visit(activity: NoteListFragment)
}
