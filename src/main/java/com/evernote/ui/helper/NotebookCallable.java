package com.evernote.ui.helper;

import app.notestore.client.NotebookQuery;
import com.evernote.ui.notebook.SharedNotebookSession;

import java.util.concurrent.Callable;

/**
 * Calls shareNotebook with the stored query when run. Any exception reaches whoever calls call().
 */
class NotebookCallable implements Callable {

    final SharedNotebookSession notebook;
    final NotebookQuery query;

    NotebookCallable(SharedNotebookSession notebook, NotebookQuery q) {
        this.notebook = notebook;
        query = q;
    }

    @Override
    public Object call() throws Exception {
        return notebook.shareNotebook(query);
    }
}
