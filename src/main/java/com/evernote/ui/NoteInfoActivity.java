package com.evernote.ui;

/**
 * The screen of a note's information (NoteInfoFragment), opened from the note editor with the
 * note's NOTE_GUID and its notebook's NOTEBOOK_NAME (the note's row names the notebook by guid alone).
 */
public class NoteInfoActivity extends EvernoteFragmentActivity {

    @Override
    protected EvernoteFragment createFragment() {
        return new NoteInfoFragment();
    }
}
