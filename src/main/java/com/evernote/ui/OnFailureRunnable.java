/*
 * Runs on the UI thread after a submit failure. Unless a set fragment has detached, it reports
 * onFinished with the dialog mode and clears the busy state.
 */
package com.evernote.ui;

class OnFailureRunnable implements Runnable {
    final SubmitNotebookTask task;

    OnFailureRunnable(SubmitNotebookTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.positiveClickListener.dialog.fragment == null || this.task.positiveClickListener.dialog.fragment.isAttachedToActivity()) {
            this.task.positiveClickListener.callback.onFinished(this.task.positiveClickListener.dialog.newNotebook);
            this.task.positiveClickListener.callback.onBusyChanged(false);
        }
    }
}
