/*
 * Checks a selection of notes before a batch move and reports whether a move confirmation is
 * needed. Each selected position is run through MoveNotePreCheckAsyncTask synchronously on the
 * worker thread, stopping once any check asks for a warning. The last check's result goes to the
 * callback on the main thread, but only while the fragment is still attached. If no note needed
 * checking, a result with needsToWarn false is sent instead.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteListCache;
import com.evernote.ui.helper.ProgressHelper;

import java.util.HashMap;
import java.util.Map;

public class MoveNotesPreCheckAsyncTask extends AsyncTask<Void, Void, MoveNotePreCheckAsyncTask.PreCheckResult> {
    protected static final AppLogger LOG = new AppLogger("MoveNotesPreCheckAsyncTask", null);
    protected EvernoteFragment fragment;
    protected AsyncCallback callback;
    private NoteListCache adapter;
    private Map<Integer, String> indexToGuid;
    private boolean isBusiness;
    private String targetGuid;
    private String notebookGuid;
    private boolean isLinked;
    private Account sourceAccount;
    private Account targetAccount;

    public MoveNotesPreCheckAsyncTask(EvernoteFragment fragment,
                                      Account sourceAccount,
                                      Account targetAccount,
                                      NoteListCache adapter,
                                      HashMap<Integer, String> indexToGuid,
                                      boolean isBusiness,
                                      String targetGuid,
                                      String notebookGuid,
                                      boolean isLinked,
                                      AsyncCallback callback) {
        this.fragment = fragment;
        this.callback = callback;
        this.adapter = adapter;
        // The selection map is copied, so later changes by the caller do not affect this run.
        this.indexToGuid = new HashMap<>(indexToGuid);
        this.isBusiness = isBusiness;
        this.targetGuid = targetGuid;
        this.notebookGuid = notebookGuid;
        this.isLinked = isLinked;
        this.sourceAccount = sourceAccount;
        this.targetAccount = targetAccount != null ? targetAccount : sourceAccount;
    }

    @Override
    protected MoveNotePreCheckAsyncTask.PreCheckResult doInBackground(Void... voids) {
        MoveNotePreCheckAsyncTask.PreCheckResult result = null;
        // Keys come in hash order, not list order; note data is read from the adapter by position,
        // and the map's values are not used.
        for (Integer index : this.indexToGuid.keySet()) {
            // The test comes before each check, so the loop ends right after the first check that
            // wants a warning; with positions 0, 1 and 2 where 1 warns, position 2 is never
            // checked.
            if (result != null && result.needsToWarn) {
                LOG.logDebug("doInBackground - needsToWarn is true; breaking out of warm up pass", null);
                break;
            }
            String noteGuid = this.adapter.getGuid(index);
            String sourceNotebookGuid = this.adapter.getNotebookGuid(index);
            String noteTitle = this.adapter.getTitle(index);
            // Notes already in the target notebook are skipped; the comparison also treats two
            // nulls as equal.
            if (TextUtils.equals(sourceNotebookGuid, this.targetGuid)) {
                LOG.logDebug("doInBackground - index = " + index + " source and target GUIDs are equal; continuing", null);
            } else {
                MoveNotePreCheckAsyncTask mnpcat = new MoveNotePreCheckAsyncTask(this.fragment.mActivity, this.sourceAccount, this.targetAccount, noteGuid, sourceNotebookGuid, this.isBusiness, this.targetGuid, this.isLinked, new ProgressHelper(this.fragment.mActivity, 828), noteTitle, this.notebookGuid, getClass().getName());
                mnpcat.runInLegacyMode(false);
                result = mnpcat.doInBackgroundWork();
                LOG.logDebug("doInBackground - index = " + index + "; needsToWarn = " + result.needsToWarn, null);
            }
        }
        // An empty selection, or one where every note is already in the target, yields a fresh
        // result with no warning.
        if (result == null) {
            result = new MoveNotePreCheckAsyncTask.PreCheckResult();
            result.needsToWarn = false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(MoveNotePreCheckAsyncTask.PreCheckResult result) {
        super.onPostExecute(result);
        // A detached fragment drops the result, so no callback runs.
        if (this.fragment == null || !this.fragment.isAttachedToActivity()) {
            LOG.logWarn("onPostExecute - mFragment is null or not attached to activity; aborting", null);
        } else if (this.callback != null) {
            this.callback.onResult(null, result);
        } else {
            LOG.logWarn("onPostExecute - mCallback is null so calling back to no one", null);
        }
    }
}
