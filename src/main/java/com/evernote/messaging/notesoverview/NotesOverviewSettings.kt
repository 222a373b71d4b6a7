package com.evernote.messaging.notesoverview

/**
 * Settings of the notes-shared-with-me overview.
 */
class NotesOverviewSettings
