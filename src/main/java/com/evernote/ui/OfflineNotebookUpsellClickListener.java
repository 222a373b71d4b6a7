package com.evernote.ui;

import android.view.View;

/**
 * Offline notebooks need an upgrade: the new-notebook dialog's note about it opens the tiers.
 */
class OfflineNotebookUpsellClickListener implements View.OnClickListener {
    final NotebookNameDialog dialog;

    OfflineNotebookUpsellClickListener(NotebookNameDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.activity.startActivity(TierCarouselActivity.createIntent(dialog.account, dialog.activity, true, null, "offline_notebook"));
    }
}
