package com.evernote.ui.tablet;

import com.evernote.ui.phone.DrawerNoteListActivity;

/**
 * The note list in a task of its own, started from outside the app.
 */
public class NoteListAloneActivity extends DrawerNoteListActivity {
}
