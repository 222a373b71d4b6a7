package com.evernote.util;

import app.note.Note;
import app.note.Resource;

/**
 * Takes the notes, and their resources, that a note parser reads.
 */
public interface NoteHandler {
    /** A resource of the note, complete; given before its note. */
    void saveResource(Note note, Resource resource);

    /** The note, complete. */
    void saveNote(Note note);
}
