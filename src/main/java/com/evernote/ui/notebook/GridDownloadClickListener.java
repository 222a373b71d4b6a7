package com.evernote.ui.notebook;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/** Emits the account's notebook list, alphabetical, business and shared notebooks included. */
class GridDownloadClickListener implements ObservableOnSubscribe<NotebookQueries.NotebookCursorResult> {

    private final NotebookQueries queries;

    GridDownloadClickListener(NotebookQueries queries) {
        this.queries = queries;
    }

    @Override
    public void subscribe(ObservableEmitter<NotebookQueries.NotebookCursorResult> emitter) throws Exception {
        emitter.onNext(queries.queryNotebookList(1, false, false, true));
        emitter.onComplete();
    }
}
