package com.evernote.note.composer;

public class NewNoteActivity {
}
