/*
 * RxJava mapper that keeps only the reversed flag of a group order.
 */
package com.evernote.messaging.notesoverview
import io.reactivex.functions.Function

internal object ReverseFlagMapper : Function<MessageAttachmentGroupOrder, Boolean> {

    override fun apply(order: MessageAttachmentGroupOrder): Boolean {
        return order.reversed
    }
}
