/*
 * Runs on the UI thread when onConfirm pauses a new notebook's submission, reporting onFinished
 * with true.
 */
package com.evernote.ui;

class OnSuccessRunnable implements Runnable {
    final SubmitNotebookTask task;

    OnSuccessRunnable(SubmitNotebookTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.positiveClickListener.callback.onFinished(true);
    }
}
