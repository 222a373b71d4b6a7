/*
 * Removes note shortcuts for a list of note GUIDs on a background thread and reports each note's
 * outcome in a MultiNoteResult. Each GUID is checked against the account's stored shortcut keys.
 * It is deleted synchronously through a ShortcutDeletionTask when present and counted as a success
 * when already absent. After the loop, any success marks account storage dirty and sends a
 * shortcuts-changed notification, but a cancelled run returns before that step.
 */
package com.evernote.asynctask;

import app.log.AppLogger;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutHost;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import java.util.List;
import java.util.Set;

public class RemoveShortcutsAsyncTask extends MultiNoteAsyncTask {
    protected static final AppLogger LOG = new AppLogger("RemoveShortcutsAsyncTask", null);
    private Context context;
    protected List<String> noteGuids;
    private boolean expunge;
    private String linkedNotebookGuid;

    public RemoveShortcutsAsyncTask(EvernoteFragment evernoteFragment, @NonNull Account session, List<String> noteGuids, Context context, boolean expunge, String linkedNotebookGuid) {
        super(evernoteFragment, session);
        this.noteGuids = noteGuids;
        this.context = context;
        this.expunge = expunge;
        this.linkedNotebookGuid = linkedNotebookGuid;
    }

    @Override
    protected MultiNoteAsyncTask.MultiNoteResult doInBackground(Void... voids) {
        MultiNoteAsyncTask.MultiNoteResult result = new MultiNoteAsyncTask.MultiNoteResult(this.account, ActionType.REMOVE_SHORTCUTS, 0);
        // The keys are read once before the loop, so shortcut changes made elsewhere during the
        // run are not seen. When no key set is available, every GUID goes through deletion.
        Set<String> shortcutIds = this.account.getStorage().getShortcuts().keySet();
        for (String noteGuid : this.noteGuids) {
            if (isCancelled()) {
                LOG.info("doInBackground - isCancelled() returned true so returning early", null);
                return result;
            }
            // This is counted before the work, so processed also includes notes that later fail.
            result.processed++;
            // Shortcut keys have the form "<type>_<guid>"
            if (shortcutIds == null || shortcutIds.contains(ShortcutType.NOTE.getValue() + "_" + noteGuid)) {
                try {
                    ShortcutDeletionTask remover = new ShortcutDeletionTask(this.context, this.account, ShortcutType.NOTE,
                            noteGuid, this.linkedNotebookGuid, this.expunge, null);
                    // The deletion runs on this background thread, and its outcome is read
                    // afterwards from the task rather than from a return value.
                    remover.doBackgroundWork(false);

                    if (remover.backgroundWorkCompletedSuccessfully()) {
                        result.addSuccess(noteGuid);
                    } else {
                        result.addFailure(noteGuid);
                    }
                } catch (Exception e) {
                    LOG.error("doInBackground - exception thrown: ", e);
                    result.addFailure(noteGuid);
                }
            } else {
                LOG.info("doInBackground - guid already not in shortcuts; skipping removal", null);
                // A note with no shortcut already has the requested end state, so it is reported
                // as removed; such skips alone can still trigger the dirty flag and notification
                // below.
                result.addSuccess(noteGuid);
            }
        }
        LOG.info("doInBackground - result.successes = " + result.getSuccesses().size(), null);
        if (!result.getSuccesses().isEmpty()){
            this.account.getStorage().setDirty(true);
            ShortcutHost.notifyShortcutsChanged(this.context, "RemoveShortcutsAsyncTask");
        }
        return result;
    }
}
