/*
 * RxJava mapper that keeps only the type of a group order.
 */
package com.evernote.messaging.notesoverview
import io.reactivex.functions.Function

internal object OrderTypeMapper : Function<MessageAttachmentGroupOrder, NoteGroup.GroupOrderType> {

    override fun apply(order: MessageAttachmentGroupOrder): NoteGroup.GroupOrderType {
        return order.type
    }
}
