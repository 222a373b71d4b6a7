package com.evernote.ui.dialog;

import android.view.View;

/**
 * Cancel button: hands off to the activity's cancelAndClose.
 */
class NegativeClickListener
        implements View.OnClickListener {

    final QuickNoteDialogActivity activity;

    NegativeClickListener(QuickNoteDialogActivity activity1) {
        activity = activity1;
    }

    @Override
    public void onClick(View view) {
        activity.cancelAndClose();
    }

}
