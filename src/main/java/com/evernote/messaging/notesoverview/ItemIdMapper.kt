package com.evernote.messaging.notesoverview

internal object ItemIdMapper : zj.j_2<Latest.ItemSelected, Any> {

    /**
     * Only ItemSelected is accepted; its itemId is returned as Any.
     */
    override fun apply(menuItem: Latest.ItemSelected): Any {
        return menuItem.itemId
    }
}
