/*
 * The loading step stores the note, content and extras in fields, releases lockLoadLatch and posts
 * the rest to the fragment's handler. Any failure is logged and leaves content null, which the
 * posted step turns into an error message and closes the screen.
 */
package com.evernote.ui;

import android.os.Bundle;

import com.evernote.note.composer.draft.DraftMeta;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.util.FileUtils;

import java.io.Reader;

/**
 * Opens an existing note in the editor: off the main thread it makes the note's draft and reads
 * its ENML, then the composer shows it and ExistingNoteInitCallback finishes the set-up.
 */
class ExistingNoteInitRunnable implements Runnable {
    final NewNoteFragment<?> fragment;
    DraftMeta note;
    String content;
    Bundle extras;

    ExistingNoteInitRunnable(NewNoteFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            // This must come first, because the lines after it read fragment.draft.
            fragment.createDraftObject(false);
            note = fragment.draft.getMetaInfo();
            fragment.isSimpleRichText = fragment.draft.isSimpleRichText();
            content = fragment.draft.takeSimpleText();
            // The ENML is read in full only when the draft has no simple text.
            if (content == null) {
                try (Reader in = fragment.draft.openEnmlReader(false)) {
                    content = FileUtils.readAll(in).toString();
                }
            }
            extras = fragment.launchIntent.getExtras();
        } catch (Exception e) {
            NewNoteFragment.LOG.logError("initExistingNote(): cannot load " + fragment.getNoteGuid(), e);
        }
        // The latch is counted down even after a failure, so anything waiting on it is released.
        fragment.lockLoadLatch.countDown();
        fragment.mHandler.post(() -> {
            // The fragment may have been detached while loading, and then nothing is touched.
            if (!fragment.isAttachedToActivity()) {
                return;
            }
            if (content == null) {
                fragment.showErrorMessage(com.obnevio.lightnote.R.string.note_load_error);
                fragment.finishActivity();
                return;
            }
            fragment.initNoteHeader();
            fragment.composer.setRichText(content, null, note, fragment instanceof RichTextComposer.ComposerHost
                    ? (RichTextComposer.ComposerHost) fragment : null);
            new ExistingNoteInitCallback(this).onComplete();
        });
    }
}
