package com.evernote.ui.notebook;

/**
 * Reads the published notebook's name from the account's notebooks when the caller did not pass
 * it, and shows it as the title.
 */
class NotebookNameLoader implements Runnable {
    final NotebookPublishedActivity activity;

    NotebookNameLoader(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final String name = activity.getAccount().getProviderHelper().getNotebookName(activity.notebookGuid, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.notebookName = name;
                activity.setTitle(name);
            }
        });
    }
}
