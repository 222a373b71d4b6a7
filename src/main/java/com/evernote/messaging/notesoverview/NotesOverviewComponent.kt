package com.evernote.messaging.notesoverview

/** Starts the graph of the notes shared with the account. */
interface NotesOverviewComponent {
    fun newSharedWithMeBuilder(): SharedWithMeComponent.Builder
}
