/*
 * Forwards the composer's editable-set callback to the CE note fragment by calling onEditorReady.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class ComposerCallback implements RichTextComposerCe.OnEditableSetListener {

    final CeNoteFragment fragment;

    ComposerCallback(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEditableSet() {
        fragment.onEditorReady();
    }
}
