package com.evernote.messaging.notesoverview

import com.evernote.messaging.RotationServiceConnector

/** Notes and notebooks shared with the account that fall under one label (a date, a person, a kind). */
data class NoteGroup(val items: List<RotationServiceConnector>, val label: String, val key: String) {

    /** What the shared items are grouped by. */
    enum class GroupOrderType { DATE_SHARED, USER, TITLE }
}

/** How the overview is grouped, and whether the order is reversed. */
data class MessageAttachmentGroupOrder(val type: NoteGroup.GroupOrderType, val reversed: Boolean)

/** Groups ordered by their labels. */
class DefaultComparator : Comparator<NoteGroup> {
    override fun compare(first: NoteGroup, second: NoteGroup): Int = first.label.compareTo(second.label, ignoreCase = true)

    companion object {
        @JvmField
        val INSTANCE = DefaultComparator()
    }
}

/** The latest thing the overview screen has to show or act on. */
sealed class Latest {
    data class Success(val value: Any) : Latest()
    data class ItemSelected(val itemId: Any) : Latest()
    data class Failure(val error: Throwable) : Latest()
    object Loading : Latest()
}
