/*
 * Restores one or more notes, optionally from the trash, on a background thread and records each
 * note's outcome in a MultiNoteResult. Each GUID is restored through the account's UI helper
 * against a notes URI, and a positive update count marks success.
 */
package com.evernote.asynctask;

import android.net.Uri;

import app.log.AppLogger;

import androidx.annotation.NonNull;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;
import com.evernote.ui.EvernoteFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RestoreNoteAsyncTask extends MultiNoteAsyncTask {
    protected static final AppLogger LOG = new AppLogger("RestoreNoteAsyncTask", null);
    private List<String> noteGuids;
    private boolean restoreFromTrash;

    public RestoreNoteAsyncTask(EvernoteFragment evernoteFragment, @NonNull Account session, String noteGuid, boolean restoreFromTrash) {
        this(evernoteFragment, session, Collections.singletonList(noteGuid), restoreFromTrash);
    }

    public RestoreNoteAsyncTask(EvernoteFragment evernoteFragment, @NonNull Account session, List<String> notes, boolean restoreFromTrash) {
        super(evernoteFragment, session);
        this.restoreFromTrash = restoreFromTrash;
        // The list is copied, so changes to the caller's list after construction do not affect the
        // loop.
        this.noteGuids = new ArrayList<>(notes);
    }

    @Override
    protected MultiNoteAsyncTask.MultiNoteResult doInBackground(Void[] args) {
        MultiNoteAsyncTask.MultiNoteResult result = new MultiNoteAsyncTask.MultiNoteResult(this.account, ActionType.RESTORE, 0);
        LOG.info("doInBackground - restoring " + noteGuids.size() + " note(s)", null);
        for (String noteGuid : noteGuids) {
            int updated;
            if (isCancelled()) {
                LOG.info("doInBackground - isCancelled() returned true so returning early", null);
                // Notes after the cancellation point are neither processed nor counted in the
                // returned result.
                return result;
            }
            result.processed++;
            Uri uri = ProviderUris.selectNotesUri(true, restoreFromTrash);
            updated = this.account.getUiHelper().restoreNote(noteGuid, uri, true, true);
            // Zero updated rows counts as a failure, and any positive count as a success.
            if (updated > 0)
                result.addSuccess(noteGuid);
            else
                result.addFailure(noteGuid);
        }
        return result;
    }
}
