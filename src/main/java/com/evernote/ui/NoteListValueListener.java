/*
 * Copies each option value the view options helper reports into the note list fragment's
 * viewOptions field; nothing is refreshed or redrawn here.
 */
package com.evernote.ui;

import com.evernote.ui.helper.ViewOptionsHelper;

class NoteListValueListener implements ViewOptionsHelper.OptionsListener {

    final NoteListFragment noteListFragment;

    NoteListValueListener(NoteListFragment noteListFragment2) {
        this.noteListFragment = noteListFragment2;
    }

    @Override // com.evernote.ui.helper.ViewOptionsHelper.OptionsListener
    public void onOptionChanged(int option) {
        this.noteListFragment.viewOptions = option;
    }
}
