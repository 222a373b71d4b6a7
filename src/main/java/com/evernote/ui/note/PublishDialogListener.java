/*
 * Dialog click listener that closes the dialog and records a publish click in analytics, whichever
 * button was pressed.
 */
package com.evernote.ui.note;

import android.content.DialogInterface;

import com.evernote.client.tracker.AnalyticsTracker;

public final class PublishDialogListener implements DialogInterface.OnClickListener {

    public final CeNoteShareObserver observer;

    public PublishDialogListener(CeNoteShareObserver ceNoteShareObserver) {
        this.observer = ceNoteShareObserver;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        AnalyticsTracker.trackEventWithData("discover", "click_publish", "", null);
    }
}
