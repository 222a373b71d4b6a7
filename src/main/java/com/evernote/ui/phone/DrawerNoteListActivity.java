package com.evernote.ui.phone;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NoteListFragment;

/**
 * A screen with one note list: the notes of the notebook, tag, search or trash that its intent
 * names (FILTER_BY, KEY, NAME, LINKED_NB).
 */
public class DrawerNoteListActivity extends EvernoteFragmentActivity {
    @Override
    protected EvernoteFragment createFragment() {
        return new NoteListFragment();
    }
}
