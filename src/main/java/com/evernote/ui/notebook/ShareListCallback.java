/*
 * Selects every notebook returned by a notebook list query whose share level is not REVOKED, with
 * email and notification alerts. runInBackground collects the guids and closes the cursor.
 * onComplete applies them to the fragment and refreshes its views when it is attached.
 */
package com.evernote.ui.notebook;

import com.evernote.asynctask.BackgroundTaskCallback;

import java.util.ArrayList;
import java.util.List;

import types.NotificationLevel;
import types.ShareLevel;

class ShareListCallback implements BackgroundTaskCallback {

    final NotebookFragment fragment;

    ShareListCallback(NotebookFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public Object runInBackground() throws Exception {

        ArrayList<String> guids = new ArrayList<>();
        NotebookQueries.NotebookCursorResult result = fragment.getAccount().getProviderHelper().queryNotebookList(1, false, false, true);

        if (result != null) {

            try {

                // The do-while reads the current row before moving, taking column 5 as the share
                // level and column 2 as the guid.
                do {

                    ShareLevel level = ShareLevel.Companion.fromValue(result.cursor.getInt(5));
                    if (level != ShareLevel.REVOKED) {

                        guids.add(result.cursor.getString(2));
                    }

                } while (result.cursor.moveToNext());

            } finally {

                if (result.cursor != null) {
                    result.cursor.close();
                }
            }
        }

        return guids;
    }

    @Override
    public void onComplete(Exception exception, Object result) {

        List<String> guids = (List<String>) result;

        if (exception != null) {
            NotebookFragment.LOG.logError("", exception);
        }

        // A null result, as after a failed background step, is treated as an empty list.
        for (String guid : guids != null ? guids : new ArrayList<String>()) {
            fragment.selectNotebook(guid, NotificationLevel.EMAIL_AND_NOTIFICATION);
        }

        if (fragment.isAttachedToActivity()) {

            try {
                fragment.refreshCurrentPageState();
                fragment.updateSelectionViews();

            } finally {
                // Dismissed in finally so a throwing refresh cannot leave the dialog showing.
                fragment.progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onCancelled() {
    }
}
