/*
 * Checks two ordering rules of the notes overview: how MessageOrderMerger combines the current
 * group order with a newly picked one, and how OtherUsersComparator sorts groups by label with the
 * catch-all label placed after all others.
 */
package com.evernote.messaging.notesoverview

import org.junit.Assert.assertEquals
import org.junit.Test

class SharedWithMeOrderTest {

    /**
     * An empty list and the label for both string arguments, so every string the group carries is
     * its label.
     */
    private fun group(label: String) = NoteGroup(emptyList(), label, label)

    @Test
    fun switchingTheGroupingStartsInTheUsualDirectionWhileReselectingKeepsTheReversal() {
        val byDate = MessageAttachmentGroupOrder(NoteGroup.GroupOrderType.DATE_SHARED, false)

        assertEquals(
            MessageAttachmentGroupOrder(NoteGroup.GroupOrderType.USER, false),
            MessageOrderMerger.apply(byDate, MessageAttachmentGroupOrder(NoteGroup.GroupOrderType.USER, true))
        )
        assertEquals(
            MessageAttachmentGroupOrder(NoteGroup.GroupOrderType.DATE_SHARED, true),
            MessageOrderMerger.apply(byDate, MessageAttachmentGroupOrder(NoteGroup.GroupOrderType.DATE_SHARED, true))
        )
    }

    @Test
    fun peopleAreSortedByNameWithTheCatchAllGroupLast() {
        val sorted = listOf(group("Other users"), group("bob"), group("Alice"))
            .sortedWith(OtherUsersComparator("Other users"))
            .map { it.label }

        assertEquals(listOf("Alice", "bob", "Other users"), sorted)
    }
}
