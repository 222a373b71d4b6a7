/*
 * On the first touch while the rich-text editor is inactive, activates the editor and sets
 * comingFromSavedInstance so later touches skip this. The focus listener clears the flag again.
 * Returning false leaves the touch to the view.
 */
package com.evernote.ui;

import android.view.MotionEvent;
import android.view.View;

class NewNoteTouchListener implements View.OnTouchListener {

    final NewNoteFragment noteFragment;

    NewNoteTouchListener(NewNoteFragment newNoteFragment) {
        this.noteFragment = newNoteFragment;
    }

    public boolean onTouch(View v, MotionEvent event) {
        if (!this.noteFragment.richTextEditor.isActive() && !this.noteFragment.comingFromSavedInstance) {
            NewNoteFragment newNoteFragment = this.noteFragment;
            newNoteFragment.comingFromSavedInstance = true;
            newNoteFragment.richTextEditor.activate();
        }
        return false;
    }
}
