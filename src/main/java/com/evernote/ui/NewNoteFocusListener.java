/*
 * Reacts to focus changes on the note view by rebuilding the options menu and finally closing the
 * editor. On focus gain it calls the composer's onFocusLost. On focus loss it clears
 * comingFromSavedInstance, which lets NewNoteTouchListener activate the rich-text editor on the
 * next touch. If that editor is visible, it also disables the editor's interaction unless the
 * composer is a RichTextComposerCe.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class NewNoteFocusListener implements View.OnFocusChangeListener {

    final NewNoteFragment noteFragment;

    NewNoteFocusListener(NewNoteFragment newNoteFragment) {
        this.noteFragment = newNoteFragment;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View v, boolean hasFocus) {
        ((EvernoteFragmentActivity) this.noteFragment.mActivity).invalidateOptionsMenu();
        if (hasFocus) {
            this.noteFragment.composer.onFocusLost();
        } else {
            this.noteFragment.comingFromSavedInstance = false;
            if (this.noteFragment.usesRichText() && !this.noteFragment.richTextEditor.isHidden()) {
                NewNoteFragment newNoteFragment = this.noteFragment;
                newNoteFragment.richTextEditor.setInteractionDisabled(!(newNoteFragment.composer instanceof RichTextComposerCe));
            }
        }
        this.noteFragment.closeEditor();
    }
}
