package com.evernote.ui.note

/** Values kept for the note screens while one is open, by key; emptied when a note screen closes. */
class NoteFragmentCache private constructor() {
    private val values = HashMap<String, Any>()

    fun clear() {
        synchronized(values) { values.clear() }
    }

    companion object {
        @JvmStatic
        val instance = NoteFragmentCache()
    }
}
