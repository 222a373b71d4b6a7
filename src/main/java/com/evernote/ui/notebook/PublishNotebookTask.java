package com.evernote.ui.notebook;

import android.app.Activity;
import android.content.Intent;

import app.note.NoteList;
import com.evernote.client.SyncService;
import note.BusinessNotebook;

/**
 * Publishes the notebook to the business with the given description and the picked privilege,
 * then syncs and closes the screen with EXTRA_IS_PUBLISHED true.
 */
class PublishNotebookTask implements Runnable {
    final NotebookPublishedActivity activity;
    final String description;

    PublishNotebookTask(NotebookPublishedActivity activity, String description) {
        this.activity = activity;
        this.description = description;
    }

    @Override
    public void run() {
        try {
            NoteList notebook = activity.getSharingHelper().getSharedNotebook();
            BusinessNotebook published = new BusinessNotebook();
            published.setNotebookDescription(description);
            published.setPrivilege(activity.privilege);
            notebook.setBusinessNotebook(published);
            notebook.setPublished(true);
            activity.getSharingHelper().updateNotebook(notebook);
            activity.businessNotebook = notebook;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.publishing = false;
                    SyncService.startSync(activity, new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                            "auto sync after publishing to business" + getClass().getName());
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("EXTRA_IS_PUBLISHED", true));
                    activity.betterRemoveAllDialogs();
                    activity.finish();
                }
            });
        } catch (Exception e) {
            NotebookPublishedActivity.LOGGER.logError("publishNotebook(): failed", e);
            activity.runOnUiThread(new ShowLoadErrorRunnable(activity));
        }
    }
}
