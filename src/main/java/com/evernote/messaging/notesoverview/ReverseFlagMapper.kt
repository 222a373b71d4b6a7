package com.evernote.messaging.notesoverview

internal object ReverseFlagMapper : zj.j_2<MessageAttachmentGroupOrder, Boolean> {

    /**
     * Keeps only the direction and drops the type.
     */
    override fun apply(order: MessageAttachmentGroupOrder): Boolean {
        return order.reversed
    }
}
