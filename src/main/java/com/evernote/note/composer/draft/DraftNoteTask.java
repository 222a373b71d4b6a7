package com.evernote.note.composer.draft;

public class DraftNoteTask extends Draft {
}
