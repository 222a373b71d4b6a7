package com.evernote.ui.notebook;

import note.BusinessNotebook;

/**
 * Shows the loaded notebook's publishing on the screen: its description and what members may do.
 */
class UpdateNotebookSettingsRunnable implements Runnable {
    final NotebookPublishedActivity activity;

    UpdateNotebookSettingsRunnable(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.betterRemoveDialog(1277);
        activity.loaded = true;
        BusinessNotebook published = activity.businessNotebook == null ? null : activity.businessNotebook.getBusinessNotebook();
        if (published == null) {
            return;
        }
        activity.descriptionEditText.setText(published.getNotebookDescription());
        activity.privilege = published.getPrivilege();
        activity.permissionsSpinner.setSelection(PermissionSelectedListener.positionOf(activity.privilege));
    }
}
