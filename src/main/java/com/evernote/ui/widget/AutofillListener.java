package com.evernote.ui.widget;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

/** Told of the values the system's autofill put in the fields, by field id. */
public interface AutofillListener {
    boolean hasAutofilledEmail();

    void onAutofill(SparseArray<AutofillValue> parsed);
}
