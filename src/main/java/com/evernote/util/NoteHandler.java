package com.evernote.util;

import app.note.Note;
import app.note.Resource2;

/**
 * Takes the notes, and their resources, that a note parser reads.
 */
public interface NoteHandler {
    /** A resource of the note, complete; given before its note. */
    void saveResource(Note note, Resource2 resource);

    /** The note, complete. */
    void saveNote(Note note);
}
