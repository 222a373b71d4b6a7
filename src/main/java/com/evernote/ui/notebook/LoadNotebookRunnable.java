/*
 * Reads the notebook name for the activity's notebookGuid and linked flag, stores it in
 * notebookName, then refreshes the toolbar through runOnUiThread so the new name is set before the
 * toolbar is redrawn.
 */
package com.evernote.ui.notebook;

class LoadNotebookRunnable implements Runnable {

    final NotebookShareActivity activity;

    LoadNotebookRunnable(NotebookShareActivity activity){

        this.activity = activity;
    }

    @Override
    public void run() {
        activity.notebookName = activity.getAccount().getProviderHelper()
                .getNotebookName(activity.notebookGuid, activity.linked);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.refreshToolbar();
            }
        });
    }
}
