package com.evernote.provider;

/**
 * Conditions on the notes table shared by tag queries.
 */
final class NoteQueryHelper {
    /** Keeps inactive and deleted notes out of a join on notes. */
    static final String INACTIVE_OR_DELETED_EXPRESSION = "notes.is_active=1 AND notes.deleted=0";

    private NoteQueryHelper() {
    }
}
