package com.evernote.messaging.notesoverview

internal object ExtractValueMapper : zj.j_2<Latest.Success, Any> {

    /**
     * Only Success is accepted; its value is returned unchanged.
     */
    override fun apply(latest: Latest.Success): Any {
        return latest.value
    }
}
