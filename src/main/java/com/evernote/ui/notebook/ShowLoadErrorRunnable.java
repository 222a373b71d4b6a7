package com.evernote.ui.notebook;

/**
 * Tells that the note service failed: before the notebook loaded, that it could not be loaded;
 * after, that the change could not be saved.
 */
class ShowLoadErrorRunnable implements Runnable {
    final NotebookPublishedActivity activity;

    ShowLoadErrorRunnable(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.publishing = false;
        activity.betterRemoveAllDialogs();
        activity.betterShowDialog(activity.loaded ? 1281 : 1276);
    }
}
