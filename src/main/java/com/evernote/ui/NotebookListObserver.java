package com.evernote.ui;

import io.reactivex.Observable;

/**
 * Watches the notebooks that the notes of the list may move to: every notebook but the list's own.
 */
public class NotebookListObserver {
    final NoteListFragment outer;

    NotebookListObserver(NoteListFragment outer) {
        this.outer = outer;
    }

    /** The notebook guids, less the one the list shows. */
    public Observable<String> targets(Iterable<String> notebookGuids) {
        return Observable.fromIterable(notebookGuids).filter(new ExcludeCurrentPredicate(this)::test);
    }
}
