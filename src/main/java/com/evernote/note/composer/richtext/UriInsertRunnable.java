/*
 * Holds an editor and a uri and, when run, hands the uri to the editor's edit-note fragment for
 * insertion, so the insert happens on whichever thread runs it.
 */
package com.evernote.note.composer.richtext;

import android.net.Uri;

import app.log.AppLogger;

import java.util.Objects;

class UriInsertRunnable implements Runnable {
    final RichTextComposerCe editor;
    final Uri uri;

    UriInsertRunnable(RichTextComposerCe outer, Uri copyUri) {
        editor = outer;
        uri = copyUri;
    }

    @Override
    public void run() {
        editor.editNoteFragment.insertUri(uri);
        RichTextComposerCe editor__ = editor;
        AppLogger log = RichTextComposerCe.LOG;
        Objects.requireNonNull(editor__);
    }
}
