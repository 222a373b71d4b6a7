/*
 * RxJava mapper that reduces a Latest.ItemSelected to its item id, typed as Any.
 */
package com.evernote.messaging.notesoverview
import io.reactivex.functions.Function

internal object ItemIdMapper : Function<Latest.ItemSelected, Any> {

    override fun apply(menuItem: Latest.ItemSelected): Any {
        return menuItem.itemId
    }
}
