/*
 * Wraps one shareNotebook call on a SharedNotebookSession with a PermissionUpdate as a Callable,
 * so an executor can run it and call() returns its result or throws its exception.
 */
package com.evernote.ui.helper;

import notestore.PermissionUpdate;
import com.evernote.ui.notebook.SharedNotebookSession;

import java.util.concurrent.Callable;

class NotebookCallable implements Callable {

    final SharedNotebookSession notebook;
    final PermissionUpdate query;

    NotebookCallable(SharedNotebookSession notebook, PermissionUpdate q) {
        this.notebook = notebook;
        query = q;
    }

    @Override
    public Object call() throws Exception {
        return notebook.shareNotebook(query);
    }
}
