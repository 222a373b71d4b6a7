package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import intents.NoteListIntents;

/**
 * Picks a note ("com.obnevio.action.NOTE_PICKER"): the note list, where choosing a note returns
 * it (its GUID, NAME, notebook and account) as the result instead of opening it.
 */
public class EvernoteNotePickerActivity extends EvernoteFragmentActivity {

    @Override
    protected EvernoteFragment createFragment() {
        NoteListFragment fragment = new NoteListFragment();
        fragment.setFragmentIntent(NoteListIntents.createAllNotesIntent(this));
        return fragment;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        if (intent.getComponent() != null
                && NoteListIntents.noteActivityClass().getName().equals(intent.getComponent().getClassName())) {
            setResult(RESULT_OK, new Intent().putExtras(intent));
            finish();
            return;
        }
        super.startActivityForResult(intent, requestCode, options);
    }
}
