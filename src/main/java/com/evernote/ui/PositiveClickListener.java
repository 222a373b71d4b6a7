/*
 * Handles OK in the notebook name dialog. It dismisses the dialog, marks the callback busy and
 * starts SubmitNotebookTask on a new thread with the trimmed name.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.widget.EditText;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final NotebookNameDialog.NotebookDialogCallback callback;
    final NotebookNameDialog dialog;
    final EditText nameEditText;

    PositiveClickListener(NotebookNameDialog dialog, EditText nameEditText, NotebookNameDialog.NotebookDialogCallback callback) {
        this.dialog = dialog;
        this.nameEditText = nameEditText;
        this.callback = callback;
    }

    public void onClick(final DialogInterface d, int which) {
        try {
            // Read before dismissing and trimmed only at the ends, so " a  b " submits "a  b".
            String name = this.nameEditText.getText().toString().trim();
            d.dismiss();
            this.callback.onBusyChanged(true);
            boolean business = this.dialog.business;
            // Linked notebooks are allowed only for a non-business dialog that edits a notebook
            // marked published.
            new Thread(new SubmitNotebookTask(this, business, name, !business && this.dialog.notebook != null && this.dialog.notebook.isPublished)).start();
        } catch (Exception e) {
            // Failures before the thread starts are only logged.
            NotebookNameDialog.LOG.logError("SetPostiveButton()::failed", e);
        }
    }
}
