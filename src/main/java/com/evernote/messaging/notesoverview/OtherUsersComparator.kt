/*
 * Sorts groups by label ignoring case, with any group matching the given label after all others.
 */
package com.evernote.messaging.notesoverview

internal class OtherUsersComparator(private val label: String) : Comparator<NoteGroup> {
    override fun compare(first: NoteGroup, second: NoteGroup): Int {
        val aIs = first.label.equals(label, ignoreCase = true)
        val bIs = second.label.equals(label, ignoreCase = true)

        return when {
            // Two matching groups compare equal, so their relative order is left to the sort.
            aIs && bIs -> 0
            aIs -> 1
            bIs -> -1
            else -> first.label.compareTo(second.label, ignoreCase = true)
        }
    }
}
