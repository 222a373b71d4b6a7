package com.evernote.messaging.notesoverview

internal object OrderTypeMapper : zj.j_2<MessageAttachmentGroupOrder, NoteGroup.GroupOrderType> {

    /**
     * Keeps only the type, so orders that differ only in direction map equal.
     */
    override fun apply(order: MessageAttachmentGroupOrder): NoteGroup.GroupOrderType {
        return order.type
    }
}
