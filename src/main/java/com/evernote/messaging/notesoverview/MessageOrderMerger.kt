/*
 * Merges the previous and newly chosen group orders: a change of type drops a requested reversal,
 * so TITLE followed by USER reversed gives USER not reversed, while the same type passes through
 * unchanged.
 */
package com.evernote.messaging.notesoverview
import io.reactivex.functions.BiFunction

internal object MessageOrderMerger : BiFunction<MessageAttachmentGroupOrder, MessageAttachmentGroupOrder, MessageAttachmentGroupOrder> {

    override fun apply(lastOrder: MessageAttachmentGroupOrder, newCheckedOrder: MessageAttachmentGroupOrder): MessageAttachmentGroupOrder {
        return if (lastOrder.type != newCheckedOrder.type && newCheckedOrder.reversed) {
            // reset the order direction
            newCheckedOrder.copy(reversed = false)
        } else {
            newCheckedOrder
        }
    }
}
