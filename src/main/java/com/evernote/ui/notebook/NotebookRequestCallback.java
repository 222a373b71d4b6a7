package com.evernote.ui.notebook;

import android.text.TextUtils;

import io.reactivex.functions.Consumer;

/**
 * Gets the guid that a notebook has after sync gave it a new one. A request still waiting for the
 * notebook under its old guid and name is pointed at the new guid and opened again.
 */
class NotebookRequestCallback implements Consumer<String> {
    final NotebookFragment.PendingNotebookRequest request;
    final String guid;
    final String name;

    NotebookRequestCallback(NotebookFragment.PendingNotebookRequest request, String guid, String name) {
        this.request = request;
        this.guid = guid;
        this.name = name;
    }

    @Override
    public void accept(String updatedGuid) {
        if (TextUtils.isEmpty(updatedGuid) || updatedGuid.equals(guid)) {
            return;
        }
        synchronized (request) {
            NotebookQueries.NotebookQueryState pending = request.pendingNotebookRequest;
            if (TextUtils.equals(guid, pending.guid) && TextUtils.equals(name, pending.name)) {
                pending.guid = updatedGuid;
                request.openPendingNotebook(false);
            }
        }
    }
}
