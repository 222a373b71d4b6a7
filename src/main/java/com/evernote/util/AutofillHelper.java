package com.evernote.util;

import android.app.Activity;
import android.view.View;
import android.view.autofill.AutofillManager;

import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.ui.landing.BobLandingFragment;

/**
 * In the autofill experiment's group, the landing's email field asks the system's autofill for
 * the user's addresses as soon as it takes focus.
 */
public class AutofillHelper {
    private final Activity activity;

    public AutofillHelper(Activity activity) {
        this.activity = activity;
    }

    /** Called while the fragment makes its view: the field is set up once the view stands. */
    public void attach(BobLandingFragment<?> fragment) {
        activity.getWindow().getDecorView().post(() -> attachNow(fragment));
    }

    private void attachNow(BobLandingFragment<?> fragment) {
        View field = fragment.getView() != null ? fragment.getView().findViewById(com.obnevio.lightnote.R.id.landing_email) : null;
        if (field == null || !AutofillTest.Companion.supportsAutofill() || !AutofillTest.Companion.isAutofillEnabled()) {
            return;
        }
        field.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
        field.setOnFocusChangeListener((view, hasFocus) -> {
            AutofillManager manager = activity.getSystemService(AutofillManager.class);
            if (hasFocus && manager != null && manager.isEnabled()) {
                manager.requestAutofill(view);
            }
        });
    }
}
