/*
 * Passes autofill events from BobLandingFragment on to its host activity, and first cancels the
 * fragment's pending email-tracking callback.
 */
package com.evernote.ui.landing;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import com.evernote.ui.widget.AutofillListener;

class BobLandingAutofillListener implements AutofillListener {
    final BobLandingFragment fragment;

    BobLandingAutofillListener(BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean hasAutofilledEmail() {
        // Reports no autofilled email, whatever the fragment holds.
        return false;
    }

    @Override
    public void onAutofill(SparseArray<AutofillValue> parsed) {
        // Drops any queued trackEmailRunnable on the email input before the autofill values are
        // forwarded.
        fragment.emailInput.removeCallbacks(fragment.trackEmailRunnable);
        // forward to the activity
        ((AutofillListener) fragment.activity).onAutofill(parsed);
    }
}
