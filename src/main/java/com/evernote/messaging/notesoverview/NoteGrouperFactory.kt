/*
 * Chooses a grouper from the order type, by sender for USER, by month for DATE_SHARED and by notes
 * versus notebooks for TITLE, builds a new one for each call and returns its groups; the when has
 * no else branch, so any new order type needs a branch here.
 */
package com.evernote.messaging.notesoverview

import android.content.Context
import com.evernote.messaging.MessageUtil
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

class NoteGrouperFactory(private val context: Context, private val queryHelper: MessageUtil) {

    fun group(filterText: String, order: MessageAttachmentGroupOrder, filterItem: SharedWithMeFilterFragment.FilterItem): List<NoteGroup> {
        val grouper = when(order.type) {
            NoteGroup.GroupOrderType.USER -> OtherUsersGrouper(context, queryHelper)
            NoteGroup.GroupOrderType.DATE_SHARED -> DateNoteGrouper(queryHelper)
            NoteGroup.GroupOrderType.TITLE -> NoteTypeGrouper(context, queryHelper)
        }

        return grouper.buildGroups(filterText, order, filterItem)
    }
}
