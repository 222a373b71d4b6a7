/*
 * Reminder list sort order plus upcoming and completed visibility flags, with defaults.
 */
package com.evernote.ui.helper

data class ReminderDisplayOptions(
    val sort: NoteListCache.SortOrder = NoteListCache.SortOrder.BY_REMINDER_NOTEBOOK,
    val showUpcoming: Boolean = false,
    val showCompleted: Boolean = false
)
