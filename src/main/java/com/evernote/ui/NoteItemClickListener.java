package com.evernote.ui;

import android.widget.ListView;

/**
 * Hands taps on the note list's data rows to the fragment.
 */
public class NoteItemClickListener extends HeaderAwareItemClickListener {
    final NoteListFragment outer;

    NoteItemClickListener(NoteListFragment outer, ListView listView) {
        super(listView);
        this.outer = outer;
    }
}
