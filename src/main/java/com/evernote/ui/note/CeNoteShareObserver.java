/*
 * Reacts to the Boolean from the attachment check. On true it shows an explanatory dialog whose
 * button runs PublishDialogListener and stores a preference flag. On false it only logs a publish
 * click event.
 */
package com.evernote.ui.note;

import android.app.AlertDialog;

import com.evernote.client.tracker.AnalyticsTracker;
import com.obnevio.lightnote.R;
import com.obnevio.utils.AccountPrefs;

import observers.SimpleObserver;

class CeNoteShareObserver extends SimpleObserver {

    final CeNoteFragment fragment;

    CeNoteShareObserver(CeNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNext(Object obj) {
        if ((Boolean) obj) {
            new AlertDialog.Builder(fragment.mActivity).setMessage(R.string.note_share_attachments_type_file).setPositiveButton(R.string.got_it, new PublishDialogListener(this)).create().show();
            // The flag is written as soon as the dialog is shown, before the user taps the button.
            AccountPrefs.putBoolean(fragment.mActivity, "share_note_with_attachment_file", true);
            return;
        }
        // Reached only on false, so this method logs nothing when the dialog path runs.
        AnalyticsTracker.trackEvent("discover", "click_publish", "", null);
    }
}
