package com.evernote.asynctask;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evernote.client.Account;

import java.util.Collections;
import java.util.List;

/**
 * Undoes a move of notes: each moved note goes back from the notebook it was moved to into the
 * notebook it came from, in the account it came from.
 */
public class UndoMoveNotesAsyncTask extends MultiNoteAsyncTask {
    private final List<MoveNotesAsyncTask.MovedNote> movedNotes;

    public UndoMoveNotesAsyncTask(Fragment fragment, @NonNull Account account, List<MoveNotesAsyncTask.MovedNote> movedNotes) {
        super(fragment, account);
        this.movedNotes = movedNotes;
    }

    @Override
    protected MultiNoteResult doInBackground(Void... params) {
        MultiNoteResult result = new MultiNoteResult(account, ActionType.MOVE, 0);
        for (MoveNotesAsyncTask.MovedNote moved : movedNotes) {
            MultiNoteResult back = MoveNotesAsyncTask.moveNote(moved.targetAccount, moved.sourceAccount,
                    Collections.singletonList(moved.newNoteGuid), moved.wasShared, moved.noteGuid, moved.notebookName,
                    moved.isBusiness, moved.noteGuid);
            result.totalCount += back.totalCount;
            for (String guid : back.getSuccesses()) {
                result.markProcessed(guid);
            }
            for (String guid : back.getFailures()) {
                result.markFailed(guid);
            }
        }
        return result;
    }
}
