package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

/**
 * Makes the composer editable, then moves focus to it once the composer reports ready.
 */
class EnableEditorRunnable implements Runnable {

    final CeNoteFragment fragment;

    EnableEditorRunnable(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ((RichTextComposerCe) fragment.composer).setEditable(true, new RichTextComposerCe.EditableCallback() {

            // Focus is requested only inside onReady, not right after setEditable returns.
            @Override
            public void onReady() {
                ((RichTextComposerCe) fragment.composer).requestRtcFocusWithTitle();
            }
        });
    }
}
