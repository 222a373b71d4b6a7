package com.evernote.android.room.types

/**
 * The kind of item a shortcut points at, stored as its value in shortcuts.shortcut_type.
 */
enum class ShortcutType(val value: String) {
    NOTE("Note"),
    NOTEBOOK("Notebook"),
    TAG("Tag"),
    STACK("Stack"),
    SAVED_SEARCH("SavedSearch"),
    TRASH("Trash"),
    BUSINESS_TRASH("BusinessTrash");

    companion object {
        /** The type stored under value, or null for an unknown or missing value. */
        fun fromValue(value: String?): ShortcutType? = values().firstOrNull { it.value == value }
    }
}
