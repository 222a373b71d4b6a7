package com.evernote.note.composer.draft;

import android.content.Context;

import com.evernote.client.Account;

import java.io.IOException;

import drafts.DraftListener;

/**
 * The draft of a new note: it gets a fresh guid, and its content, resources and tags come from
 * the listener when it is saved.
 */
public class DraftNoteTask extends Draft {

    public DraftNoteTask(Context context, String title, String notebookGuid, boolean isLinked, boolean editable,
                         DraftListener listener, Account account) throws IOException {
        super(context, notebookGuid, isLinked, editable, listener, account, null, false);
        metaInfo.setTitle(title);
        initDraft();
        finishDraft();
        initialized = true;
    }

    /** A note saved in place of the conflicting note conflictGuid. */
    public DraftNoteTask(Context context, String title, String notebookGuid, boolean isLinked, boolean editable,
                         DraftListener listener, Account account, String conflictGuid) throws IOException {
        this(context, title, notebookGuid, isLinked, editable, listener, account);
        metaInfo.setConflictSourceNoteGuid(conflictGuid);
    }
}
