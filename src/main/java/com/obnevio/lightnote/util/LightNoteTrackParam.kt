/*
 * Holds one analytics event's fields, plus a mutable Builder that collects them before build
 * copies them into an immutable value. Callers can use the chainable setters, write the fields
 * directly, or use the String extensions declared inside Builder. Those extensions resolve only
 * where a Builder is the receiver, such as inside LightNoteTracker.track's block.
 */
package com.obnevio.lightnote.util

data class LightNoteTrackParam(
    val category: String,
    val action: String,
    val label: String?,
    val type: String?,
    val page: String?,
    val noteId: String?
) {
    class Builder {
        /**
         * Category and action start empty and the other fields null, so building an untouched
         * builder yields an event with empty category and action.
         */
        @JvmField var category: String = ""
        @JvmField var action: String = ""
        @JvmField var label: String? = null
        @JvmField var type: String? = null
        @JvmField var page: String? = null
        @JvmField var noteId: String? = null

        fun setCategory(value: String) = apply { category = value }

        fun setAction(value: String) = apply { action = value }

        fun setLabel(value: String?) = apply { label = value }

        fun setType(value: String?) = apply { type = value }

        fun setPage(value: String?) = apply { page = value }

        fun setNoteId(value: String?) = apply { noteId = value }

        /**
         * Leaves page and noteId as they were, so they can be set before or after this call.
         */
        fun setEvent(category: String, action: String, label: String?, type: String?) = apply {
            this.category = category
            this.action = action
            this.label = label
            this.type = type
        }

        /** Sets the category (the receiver) and the action. */
        infix fun String.id(action: String) = setCategory(this).setAction(action)

        /** Sets the category (the receiver), action, label and type. */
        fun String.fillTrackParams(action: String, label: String?, type: String?) = setEvent(this, action, label, type)

        /**
         * Each call takes a snapshot, so setters called later on the same builder do not change an
         * event that was already built.
         */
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
