package com.evernote.ui.note;

import android.text.TextUtils;

import com.evernote.util.Global;

import java.io.InputStreamReader;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Emits an error for an empty title, or for a note whose stored content length is zero or less.
 * Otherwise it emits whether the note's content reads as non-empty text.
 */
class NoteContentCheck implements SingleOnSubscribe<Boolean> {

    final CeNoteFragment fragment;

    NoteContentCheck(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    @Override
    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
        String noteTitle2 = this.fragment.getNoteTitle();
        if (!TextUtils.isEmpty(noteTitle2)) {
            if (Global.accountManager().getAccount().getNoteHelper().getContentLength(noteTitle2) <= 0) {
                emitter.onError(new Throwable());
                return;
            }
            // The content stream is read in full before the emptiness test.
            emitter.onSuccess(Boolean.valueOf(!TextUtils.isEmpty(((StringBuilder) new textio.ReaderCollector().readAll(new InputStreamReader(this.fragment.getAccount().getNoteFileHelper().openContentStream(noteTitle2, this.fragment.checkNotebookPermissions)))).toString())));
            return;
        }
        emitter.onError(new Throwable());
    }
}
