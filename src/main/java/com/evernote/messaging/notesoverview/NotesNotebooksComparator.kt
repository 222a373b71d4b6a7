package com.evernote.messaging.notesoverview

internal class NotesNotebooksComparator(private val firstLabel: String, private val secondLabel: String) : Comparator<NoteGroup> {

    /**
     * Only a first matching firstLabel or a second matching secondLabel is special-cased. Every
     * other pair falls back to case-insensitive label order.
     */
    override fun compare(first: NoteGroup, second: NoteGroup): Int {
        val aIsFirst = first.label.equals(firstLabel, ignoreCase = true)
        val bIsSecond = second.label.equals(secondLabel, ignoreCase = true)

        return when {
            aIsFirst && bIsSecond -> 0
            aIsFirst -> -1
            bIsSecond -> 1
            else -> first.label.compareTo(second.label, ignoreCase = true)
        }
    }
}
