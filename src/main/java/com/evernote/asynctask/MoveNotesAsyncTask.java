/*
 * Moves a batch of notes inside one background task and returns a result that draws an undo
 * snackbar. moveNote runs the single-note precheck task and then the single-note move task
 * synchronously for each guid. It counts every attempt and marks each guid as processed or failed.
 * Each success is kept as a MovedNote. doInBackground then copies that result into an undoable
 * form, whose snackbar action starts UndoMoveNotesAsyncTask with the same recorded moves.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.support.design.widget.HackedSnackbar;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.UiHelper;
import com.evernote.ui.helper.NotePermissionHelper;
import com.obnevio.lightnote.R;

import java.util.ArrayList;
import java.util.List;

public class MoveNotesAsyncTask extends MultiNoteAsyncTask {
    protected static final AppLogger LOG = new AppLogger("MoveNotesAsyncTask", null);
    protected List<String> noteGuids;
    private boolean isBusinessSource;
    private String sourceNotebookName;
    private String targetNotebookName;
    private boolean isTargetBusiness;
    private String targetNotebookGuid;
    private Account targetAccount;

    /**
     * Holds what an undo needs for one note: the resolved source guid in noteGuid, the guid after
     * the move in newNoteGuid (the same value on the in-place path) and the source notebook name;
     * wasShared receives the target-business flag from moveNote.
     */
    public static class MovedNote {
        public Account sourceAccount;
        public Account targetAccount;
        public String newNoteGuid;
        public String noteGuid;
        public String notebookName;
        public boolean isBusiness;
        public boolean wasShared;

        public MovedNote(Account sourceAccount,
                         Account targetAccount,
                         String newNoteGuid,
                         String noteGuid,
                         boolean isBusiness,
                         String notebookName,
                         boolean wasShared) {
            this.sourceAccount = sourceAccount;
            this.targetAccount = targetAccount;
            this.newNoteGuid = newNoteGuid;
            this.noteGuid = noteGuid;
            this.notebookName = notebookName;
            this.isBusiness = isBusiness;
            this.wasShared = wasShared;
        }
    }

    public static class MoveNotesResult extends MultiNoteAsyncTask.MultiNoteResult {
        protected final Account targetAccount;
        protected final String notebookName;
        protected final String targetNotebookName;
        /**
         * Holds successful moves only, in the order they finished, plus the null entries added
         * when a non-Exception throwable aborts a note.
         */
        protected final List<MovedNote> movedNotes = new ArrayList<>();

        public MoveNotesResult(@NonNull Account account,
                               @NonNull Account targetAccount,
                               @NonNull MultiNoteAsyncTask.ActionType nat,
                               String notebookName,
                               String targetNotebookName) {
            // Starts with a count of 0; moveNote then raises totalCount once per guid.
            super(account, nat, 0);
            this.notebookName = notebookName;
            this.targetAccount = targetAccount;
            this.targetNotebookName = targetNotebookName;
        }

        @Override
        @Nullable
        protected String getActionLabel() {
            return Evernote.getAppContext().getString(R.string.undo).toUpperCase();
        }

        @Override
        public HackedSnackbar createSnackbar(Context context, @Nullable View anchorView) {
            String message;
            // When the target account is the source account, the message names notebookName alone;
            // otherwise it names the target notebook and appends notebookName after a dash.
            if (this.account.equals(this.targetAccount)) {
                message = context.getString(R.string.moved_to_notebook, this.notebookName);
            } else {
                message = context.getString(R.string.moved_to_notebook, this.targetNotebookName)
                    + " - " + this.notebookName;
            }
            String undoText = Evernote.getAppContext().getString(R.string.undo).toUpperCase();
            return buildSnackbar(anchorView, message, undoText, getActionListener(), 0);
        }
    }

    /**
     * Adds the undo click action; the constructor copies the given moves into its own list.
     */
    public static class UndoableMoveNotesResult extends MoveNotesResult {
        private EvernoteFragment fragment;

        public UndoableMoveNotesResult(@NonNull Account account,
                                       @NonNull Account targetAccount,
                                       @NonNull MultiNoteAsyncTask.ActionType nat,
                                       String notebookName,
                                       String targetNotebookName,
                                       EvernoteFragment fragment,
                                       List<MovedNote> movedNotes) {
            super(account, targetAccount, nat, notebookName, targetNotebookName);
            this.fragment = fragment;
            this.movedNotes.addAll(movedNotes);
        }

        @Override
        @Nullable
        protected View.OnClickListener getActionListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click starts a new undo task over this result's list of moved notes.
                    new UndoMoveNotesAsyncTask(fragment, account, movedNotes).executeMultiNoteTask();
                }
            };
        }
    }

    /**
     * Runs entirely on the calling thread. A note without modify permission counts as failed, as
     * does any note whose precheck or move reports failure or throws an Exception. For example,
     * three guids where the second is refused give totalCount 3, two successes, one failure and
     * two entries in movedNotes.
     */
    public static MoveNotesResult moveNote(@NonNull Account account, Account newAccount, List<String> noteGuids, boolean isBusinessNote, String sourceNotebookName, String targetNotebookName, boolean isBusinessNotebook, String targetNotebookGuid) {
        MoveNotesResult result = new MoveNotesResult(account, newAccount, MultiNoteAsyncTask.ActionType.MOVE, targetNotebookName, targetNotebookName);
        for (String noteGuid : noteGuids) {
            result.totalCount++;
            boolean success = false;
            MoveNotesAsyncTask.MovedNote movedNote = null;
            try {
                try {
                    if (!NotePermissionHelper.canModifyContent(NotePermissionHelper.getNotePermissions(account, noteGuid))) {
                        LOG.logDebug("doInBackground - no permission to move note; skipping", null);
                    } else {
                        UiHelper uiHelper = account.getUiHelper();
                        // Business and personal notes resolve their guid through different
                        // lookups; the resolved guid feeds the precheck and the undo record.
                        String resolvedGuid = isBusinessNote ? uiHelper.resolveBusinessNoteGuid(noteGuid) : uiHelper.resolveNoteGuid(noteGuid, false);
                        String notebookLabel = uiHelper.getNotebookLabel(noteGuid, isBusinessNote);
                        String sourceNotebookName2 = account.getProviderHelper().getNotebookName(resolvedGuid, isBusinessNote);

                        MoveNotePreCheckAsyncTask mnpcat = new MoveNotePreCheckAsyncTask(Evernote.getAppContext(), account, newAccount, noteGuid, resolvedGuid, isBusinessNote, sourceNotebookName, isBusinessNotebook, null, notebookLabel, targetNotebookName, MoveNotesAsyncTask.class.getName());
                        // Runs the precheck synchronously here, and the move starts only if the
                        // precheck succeeded, using the parameters the precheck built.
                        mnpcat.runInLegacyMode(false);
                        mnpcat.doInBackgroundWork();
                        if (mnpcat.backgroundWorkCompletedSuccessfully()) {
                            MoveNoteAsyncTask mnat = new MoveNoteAsyncTask(mnpcat.getMoveNotePreCheckerBridgerHelper());
                            mnat.doInBackgroundWork();
                            if (mnat.backgroundWorkCompletedSuccessfully()) {
                                movedNote = new MovedNote(account, newAccount, mnat.newNoteGuid(), resolvedGuid, isBusinessNote, sourceNotebookName2, isBusinessNotebook);
                                success = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.logError("doInBackground - exception thrown: ", e);
                }
            } catch (Throwable th) {
                result.markProcessed(noteGuid);
                result.movedNotes.add(null);
                throw th;
            }
            if (success) {
                result.markProcessed(noteGuid);
                result.movedNotes.add(movedNote);
            } else {
                result.markFailed(noteGuid);
            }
        }
        return result;
    }

    public MoveNotesAsyncTask(EvernoteFragment fragment, @NonNull Account account, Account targetAccount, List<String> noteGuids, boolean isBusinessNote, String sourceNotebookName, String targetNotebookName, boolean isBusinessNotebook, String targetNotebookGuid) {
        super(fragment, account);
        this.noteGuids = noteGuids;
        this.isBusinessSource = isBusinessNote;
        this.sourceNotebookName = sourceNotebookName;
        this.targetNotebookName = targetNotebookName;
        this.isTargetBusiness = isBusinessNotebook;
        this.targetNotebookGuid = targetNotebookGuid;
        this.targetAccount = targetAccount != null ? targetAccount : account;
    }

    @Override
    protected MultiNoteAsyncTask.MultiNoteResult doInBackground(Void... params) {
        // Runs the whole batch on this task's worker thread.
        MoveNotesResult result = moveNote(this.account,
                                          this.targetAccount,
                                          this.noteGuids,
                                          this.isBusinessSource,
                                          this.sourceNotebookName,
                                          this.targetNotebookName,
                                          this.isTargetBusiness,
                                          this.targetNotebookGuid);
        // Rewraps the plain result so the snackbar can offer undo through the fragment; the
        // counts and the processed and failed guids carry over.
        UndoableMoveNotesResult undoable = new UndoableMoveNotesResult(result.account,
                                           result.targetAccount,
                                           result.actionType,
                                           result.notebookName,
                                           result.targetNotebookName,
                                           (EvernoteFragment) this.fragment,
                                           result.movedNotes);
        // Counters are copied directly and the success and failure sets appended, because the
        // fresh result starts empty.
        undoable.totalCount = result.totalCount;
        undoable.processed = result.processed;
        undoable.getSuccesses().addAll(result.getSuccesses());
        undoable.getFailures().addAll(result.getFailures());
        return undoable;
    }
}
