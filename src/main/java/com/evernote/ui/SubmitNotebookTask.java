/*
 * Runs the notebook submission on a worker thread. Nothing happens if a set fragment has detached.
 * For a new notebook, onConfirm may pause the workflow, in which case onFinished(true) is posted.
 * Otherwise it tracks creation, checks whether the name exists and passes everything to onSubmit.
 * A failure outside onSubmit posts OnFailureRunnable.
 */
package com.evernote.ui;

import com.evernote.client.tracker.AnalyticsTracker;

class SubmitNotebookTask implements Runnable {
    final boolean business;
    final String name;
    final boolean linkedAllowed;
    final PositiveClickListener positiveClickListener;

    SubmitNotebookTask(PositiveClickListener positiveClickListener, boolean business, String name, boolean linkedAllowed) {
        this.positiveClickListener = positiveClickListener;
        this.business = business;
        this.name = name;
        this.linkedAllowed = linkedAllowed;
    }

    public void run() {
        try {
            if (this.positiveClickListener.dialog.fragment == null || this.positiveClickListener.dialog.fragment.isAttachedToActivity()) {
                // onConfirm is asked only for new notebooks, so a rename goes straight to
                // submission. The personal flag is passed as the inverse of business.
                if (this.positiveClickListener.dialog.newNotebook && this.positiveClickListener.callback.onConfirm(!this.business, this.business)) {
                    this.positiveClickListener.dialog.activity.runOnUiThread(new OnSuccessRunnable(this));
                } else {
                    boolean notebookExists;
                    if (this.positiveClickListener.dialog.newNotebook) {
                        AnalyticsTracker.trackEvent("notebook", "new_notebook", this.business ? "business" : "personal", 0L);
                    }
                    // Existence is checked again for the submitted name, because the typing check
                    // is absent when text watching is off and may be stale.
                    notebookExists = this.positiveClickListener.dialog.account.getProviderHelper().notebookNameExists(this.name, true, this.business);
                    try {
                        // An onSubmit failure is only logged here and does not post
                        // OnFailureRunnable.
                        this.positiveClickListener.callback.onSubmit(this.positiveClickListener.dialog.notebook, this.positiveClickListener.dialog.workspaceGuid, this.name, this.positiveClickListener.dialog.newNotebook, notebookExists, this.business, this.linkedAllowed, this.positiveClickListener.dialog.offlineEnabled);
                    } catch (Exception e) {
                        NotebookNameDialog.LOG.logError("submitNotebook::failed", e);
                    }
                }
            }
        } catch (Exception e) {
            NotebookNameDialog.LOG.logError("notebookNameExists()::failed", e);
            // Clears the busy state and reports onFinished on the UI thread, for example when the
            // existence query throws.
            this.positiveClickListener.dialog.activity.runOnUiThread(new OnFailureRunnable(this));
        }
    }
}
