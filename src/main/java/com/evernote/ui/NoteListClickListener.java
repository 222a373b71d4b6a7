/*
 * A click opens the note composer, using the list's current filterHelper to build the intent.
 */
package com.evernote.ui;

import android.content.Intent;
import android.view.View;

class NoteListClickListener implements View.OnClickListener {
    final NoteListFragment noteListFragment;

    NoteListClickListener(NoteListFragment noteListFragment) {
        this.noteListFragment = noteListFragment;
    }

    @Override
    public void onClick(View v) {
        // The false argument is passed unchanged to createNoteComposerIntent.
        Intent intent = NoteListFragment.createNoteComposerIntent(this.noteListFragment, this.noteListFragment.filterHelper, false);
        this.noteListFragment.startActivity(intent);
    }
}
