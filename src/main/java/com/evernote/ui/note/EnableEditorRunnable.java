/*
 * When run, makes the CE composer editable and then moves focus from the title into the rich text
 * area.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class EnableEditorRunnable implements Runnable {

    final CeNoteFragment fragment;

    EnableEditorRunnable(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // fragment.composer is read when run executes, not at construction, so it must exist by
        // then.
        fragment.composer.setEditable(true, new RichTextComposerCe.OnEditableSetListener() {

            // Focus is requested only inside onEditableSet, not right after setEditable returns.
            @Override
            public void onEditableSet() {
                fragment.composer.requestRTCFocusFromTitle();
            }
        });
    }
}
