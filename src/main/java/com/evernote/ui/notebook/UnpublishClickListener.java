package com.evernote.ui.notebook;

import android.view.View;

/** The unpublish button asks for confirmation first. */
class UnpublishClickListener implements View.OnClickListener {
    final NotebookPublishedActivity activity;

    UnpublishClickListener(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.betterShowDialog(1285);
    }
}
