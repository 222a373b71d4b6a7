/*
 * Builds grouped lists for every grouping: buildGroups turns the filter item into a type or sender
 * restriction, queries messageUtil, keys each item through the subclass's keyOf (and groupKey when
 * usesPlainKey is false), collects items per key in first-seen order, then sorts with the
 * comparator and may reverse. Items whose key is null are left out.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.MessageUtil
import com.evernote.messaging.RotationServiceConnector
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import messagetype.MessageAttachmentType

internal abstract class NoteGrouper protected constructor(private val messageUtil: MessageUtil,
                                                 private val groupComparator: Comparator<NoteGroup> = DefaultComparator.INSTANCE,
                                                 private val reverseOrder: Boolean = true) {

    fun buildGroups(keyword: String?, order: MessageAttachmentGroupOrder, filterItem: SharedWithMeFilterFragment.FilterItem) : List<NoteGroup> {
        // Insertion order matters because DateNoteGrouper skips sorting, so its groups follow the
        // order in which the query returned their first items.
        val result = linkedMapOf<String, Pair<ArrayList<RotationServiceConnector>, NoteGroup>>()

        val attachmentTypeFilter: MessageAttachmentType?
        // -1 means no sender filter
        var onlyAttachmentSender = -1

        when (filterItem.filterType) {
            SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> {
                attachmentTypeFilter = MessageAttachmentType.NOTEBOOK
            }
            SharedWithMeFilterFragment.FilterType.NOTES -> {
                attachmentTypeFilter = MessageAttachmentType.NOTE
            }
            SharedWithMeFilterFragment.FilterType.SHARED_BY_USER -> {
                // A missing sharedByUser falls back to -1, so this filter then restricts nothing.
                onlyAttachmentSender = filterItem.sharedByUser?.userId ?: -1
                attachmentTypeFilter = null
            }
            else -> {
                attachmentTypeFilter = null
            }
        }

        messageUtil.queryThreadItems(keyword, order, onlyAttachmentSender, attachmentTypeFilter).forEach {
            val key = keyOf(it)
            if (key != null) {

                val groupKey = if (usesPlainKey()) {
                    key
                } else {
                    groupKey(it, key)
                }

                if (groupKey != null) {
                    // The label is the first item's raw key and the key is the group key; they
                    // differ only when groupKey is used, as for dates.
                    val entry: Pair<ArrayList<RotationServiceConnector>, NoteGroup> = result.getOrPut(groupKey) {
                        Pair(ArrayList(), NoteGroup(items = listOf(), label = key, key = groupKey))
                    }

                    entry.first.add(it)
                }
            }
        }

        var groups = result
                .values
                .map { it.second.copy(items = it.first) }

        if (this !is DateNoteGrouper) {
            groups = groups.sortedWith(groupComparator)

            // Both the grouper's flag and the requested order must be set; NoteTypeGrouper passes
            // false, so its groups never flip.
            if (reverseOrder && order.reversed) {
                groups = groups.reversed()
            }
        }

        return groups
    }

    protected open fun usesPlainKey(): Boolean = this !is DateNoteGrouper

    /**
     * Returns null here, so a subclass that turns usesPlainKey off without overriding this would
     * drop every item.
     */
    protected open fun groupKey(item: RotationServiceConnector, key: String): String? = null

    protected abstract fun keyOf(data: RotationServiceConnector): String?
}
