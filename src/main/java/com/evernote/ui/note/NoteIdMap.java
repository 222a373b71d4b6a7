package com.evernote.ui.note;

import app.analytics.AnalyticsField;

import java.util.HashMap;

/**
 * One-entry map: NOTE_ID holds the fragment's getNoteTitle() value, read once at construction.
 */
class NoteIdMap extends HashMap<AnalyticsField, String> {

    NoteIdMap(CeNoteFragment ceNoteFragment) {
        put(AnalyticsField.NOTE_ID, ceNoteFragment.getNoteTitle());
    }
}
