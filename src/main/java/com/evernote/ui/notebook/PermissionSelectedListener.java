package com.evernote.ui.notebook;

import app.note.NotebookPrivilege;
import com.evernote.sharing.PermissionsSpinner;

/**
 * Keeps the privilege picked in the permissions spinner: its first row lets members view, the
 * second view and edit.
 */
class PermissionSelectedListener implements PermissionsSpinner.OnPermissionSelectedListener {
    final NotebookPublishedActivity activity;

    PermissionSelectedListener(NotebookPublishedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionSelected(int position) {
        activity.privilege = position == 0 ? NotebookPrivilege.READ_NOTEBOOK : NotebookPrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY;
    }

    /** The spinner row of a privilege; any right to edit is the second row. */
    static int positionOf(NotebookPrivilege privilege) {
        return privilege == null || privilege == NotebookPrivilege.READ_NOTEBOOK
                || privilege == NotebookPrivilege.READ_NOTEBOOK_PLUS_ACTIVITY ? 0 : 1;
    }
}
