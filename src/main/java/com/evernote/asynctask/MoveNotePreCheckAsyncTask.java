package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import app.log.AppLogger;

import com.evernote.client.Account;
import com.evernote.provider.NotebookProvider;
import com.evernote.ui.helper.ProgressHelper;
import com.evernote.util.UpdateGuidManager;

/**
 * Works out how one note is to be moved before MoveNoteAsyncTask moves it: in place when it stays
 * within the personal notebooks of one account or within one business, else as a copy with a new
 * guid, which the user is warned about.
 */
public class MoveNotePreCheckAsyncTask extends AsyncTask<Void, Void, MoveNotePreCheckAsyncTask.PreCheckResult> {
    protected static final AppLogger LOG = new AppLogger("MoveNotePreCheckAsyncTask", null);
    protected MoveNoteAsyncTask.MoveNoteParams params;
    private boolean legacyMode = true;
    private Exception exception;

    public static class PreCheckResult {
        /** The note is to be copied, so it gets a new guid in the target notebook. */
        public boolean needsToWarn;
    }

    public MoveNotePreCheckAsyncTask(Context context, Account account, Account linkedAccount, String noteGuid,
            String sourceNotebookGuid, boolean isSourceBusiness, String targetNotebookName, boolean isTargetBusiness,
            ProgressHelper progressDialog, String sourceNotebookLabel, String targetNotebookLabel, String userId) {
        params = new MoveNoteAsyncTask.MoveNoteParams(context, account, linkedAccount, noteGuid, sourceNotebookGuid,
                isSourceBusiness, targetNotebookName, isTargetBusiness, progressDialog, sourceNotebookLabel,
                targetNotebookLabel, userId, null, null, false, false, null, null, true, true);
    }

    /** In legacy mode the task moves the note itself when it finishes and no warning is needed. */
    public void runInLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    public PreCheckResult doInBackgroundWork() {
        PreCheckResult result = new PreCheckResult();
        try {
            params.newNotebookGuid = UpdateGuidManager.getInstance().getUpdateGuid(params.linkedAccount,
                    params.targetNotebookName);
            if (params.isSourceBusiness) {
                params.sourceNotebook = params.account.getProviderHelper().getNotebookInfo(params.sourceNotebookGuid);
            }
            if (params.isTargetBusiness) {
                params.targetNotebook = params.linkedAccount.getProviderHelper().getNotebookInfo(params.newNotebookGuid);
            }
            boolean sameAccount = params.account.equals(params.linkedAccount);
            params.isPersonalSource = sameAccount && !params.isSourceBusiness && !params.isTargetBusiness;
            params.isJoinedSource = sameAccount && params.sourceNotebook != null && params.targetNotebook != null
                    && params.sourceNotebook.businessId != 0
                    && params.sourceNotebook.businessId == params.targetNotebook.businessId;
            result.needsToWarn = !params.isPersonalSource && !params.isJoinedSource;
        } catch (Exception e) {
            LOG.logError("move pre-check failed", e);
            exception = e;
        }
        return result;
    }

    public boolean backgroundWorkCompletedSuccessfully() {
        return exception == null;
    }

    /** The parameters of the move, filled in by the pre-check. */
    public MoveNoteAsyncTask.MoveNoteParams getMoveNotePreCheckerBridgerHelper() {
        return params;
    }

    @Override
    protected PreCheckResult doInBackground(Void... voids) {
        return doInBackgroundWork();
    }

    @Override
    protected void onPostExecute(PreCheckResult result) {
        if (legacyMode && exception == null && !result.needsToWarn) {
            new MoveNoteAsyncTask(params).execute();
        } else if (params.progressDialog != null) {
            params.progressDialog.dismiss();
        }
    }
}
