/*
 * Watches the landing fragment's email field and reports how the user edits it, but only while the
 * autofill test is enabled and the field is attached to a window. Editing an autofilled address is
 * tracked at once. Typing into a field that was not autofilled instead schedules the fragment's
 * tracking runnable. The fragment's two tracked flags guard each kind of report.
 */
package com.evernote.ui.landing;

import android.text.Editable;
import android.text.TextWatcher;

import androidx.core.view.ViewCompat;

import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.widget.AutofillEmailHost;

class AutofillEmailWatcher implements TextWatcher {
    AutofillEmailWatcher(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (AutofillTest.Companion.isAutofillEnabled() && ViewCompat.isAttachedToWindow(fragment.emailInput)) {
            boolean isAutofilled = ((AutofillEmailHost)fragment.activity).hasAutofilledEmail();
            if (isAutofilled) {
                if (!fragment.mTrackedEmailEdit) {
                    AnalyticsTracker.trackAction("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_edit_email");
                    fragment.mTrackedEmailEdit = true;
                }
            } else {
                if (!fragment.mTrackedEmailType) {
                    BobLandingFragment.logger.logDebug("afterTextChanged(): action = DRDNOTE_28241_Autofill, POST runnable", null);
                    // Removing before posting debounces the report. Each keystroke restarts the
                    // one-second delay, so typing "abc" quickly runs the runnable once, one second
                    // after "c".
                    fragment.emailInput.removeCallbacks(fragment.trackEmailRunnable);
                    fragment.emailInput.postDelayed(fragment.trackEmailRunnable, 1000);
                }
            }
        }
    }

    final BobLandingFragment fragment;
}
