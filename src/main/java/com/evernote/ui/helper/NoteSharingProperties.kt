/*
 * Carries a shared note's title, share time in milliseconds and URL, with a shared empty value.
 */
package com.evernote.ui.helper

data class NoteSharingProperties(
    val title: String?,
    val shareDateMs: Long,
    val url: String?
) {
    init {
        url?.run(String::trim)
    }

    companion object {
        @JvmStatic
        @get:JvmName("getEmpty")
        val EMPTY = NoteSharingProperties(
            title = null,
            shareDateMs = -1L,
            url = null
        )
    }
}
