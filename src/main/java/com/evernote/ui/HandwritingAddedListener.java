/*
 * Once handwriting lands in the rich-text composer, saves the note through the
 * MediaInsertCallback's fragment using its syncNow and save-callback settings. It then releases
 * the draft if releaseDraft is set.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;

class HandwritingAddedListener implements RichTextComposer.ChangeListener {
    final NewNoteFragment.MediaInsertCallback owner;

    HandwritingAddedListener(NewNoteFragment.MediaInsertCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onChanged(boolean asHtml) {
        NewNoteFragment.LOG.debug("Handwriting added to editor, saving now ...", null);
        ((NewNoteFragment) owner.outer).saveNote(false, owner.syncNow, owner.saveCallback);
        if (owner.releaseDraft) {
            owner.draft.release();
        }
    }
}
