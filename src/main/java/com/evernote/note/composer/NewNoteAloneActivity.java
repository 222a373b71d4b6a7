package com.evernote.note.composer;

/**
 * The note editor opened on its own from outside the app (a clip, a scanned card, a shared item),
 * in a task of its own.
 */
public class NewNoteAloneActivity extends NewNoteActivity {
}
