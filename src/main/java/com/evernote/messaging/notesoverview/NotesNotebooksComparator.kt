package com.evernote.messaging.notesoverview

internal class NotesNotebooksComparator(private val firstLabel: String, private val secondLabel: String) : Comparator<NoteGroup> {

    /**
     * A group matching firstLabel sorts before all others, then a group matching secondLabel. Every
     * other pair falls back to case-insensitive label order.
     */
    override fun compare(first: NoteGroup, second: NoteGroup): Int {
        val aIsFirst = first.label.equals(firstLabel, ignoreCase = true)
        val bIsFirst = second.label.equals(firstLabel, ignoreCase = true)
        val aIsSecond = first.label.equals(secondLabel, ignoreCase = true)
        val bIsSecond = second.label.equals(secondLabel, ignoreCase = true)

        return when {
            aIsFirst != bIsFirst -> if (aIsFirst) -1 else 1
            aIsSecond != bIsSecond -> if (aIsSecond) -1 else 1
            else -> first.label.compareTo(second.label, ignoreCase = true)
        }
    }
}
