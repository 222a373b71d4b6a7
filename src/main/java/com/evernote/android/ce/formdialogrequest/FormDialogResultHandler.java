package com.evernote.android.ce.formdialogrequest;

import android.app.Activity;
import android.content.Intent;

import com.evernote.android.ce.event.FormDialogResponse;

/**
 * Carries a form's answer from the form dialog screen back to the note screen that started it.
 */
public enum FormDialogResultHandler {
    INSTANCE;

    static final String EXTRA_FORM_DIALOG_RESPONSE = "EXTRA_FORM_DIALOG_RESPONSE";

    public void setResult(Activity activity, FormDialogResponse response) {
        activity.setResult(response.getValues() == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_FORM_DIALOG_RESPONSE, response));
    }

    /** The answer in a result, or null when there is none. */
    public FormDialogResponse getResponse(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_FORM_DIALOG_RESPONSE);
    }
}
