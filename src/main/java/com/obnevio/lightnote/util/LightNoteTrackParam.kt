package com.obnevio.lightnote.util

/**
 * Event fields. Only category and action are required; null fields are left out of the tracked
 * extras.
 */
data class LightNoteTrackParam(
    val category: String,
    val action: String,
    val label: String?,
    val type: String?,
    val page: String?,
    val noteId: String?
) {
    /**
     * Starts with empty category/action and null optional fields; track() fills it through its
     * block.
     */
    class Builder {
        var category: String = ""
        var action: String = ""
        var label: String? = null
        var type: String? = null
        var page: String? = null
        var noteId: String? = null

        fun build() = LightNoteTrackParam(
            category = this.category,
            action = this.action,
            label = this.label,
            type = this.type,
            page = this.page,
            noteId = this.noteId
        )
    }
}
