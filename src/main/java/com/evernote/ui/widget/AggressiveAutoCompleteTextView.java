package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.autofill.AutofillValue;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * An email field that offers its suggestions as soon as it has focus, with no characters typed
 * (threshold 0), and tells its listener what the system's autofill put in it.
 */
public class AggressiveAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    private AutofillListener autofillListener;

    public AggressiveAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public AggressiveAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(0);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }

    public void setOnAutofillListener(AutofillListener listener) {
        autofillListener = listener;
    }

    @Override
    public void autofill(AutofillValue value) {
        super.autofill(value);
        if (autofillListener != null) {
            SparseArray<AutofillValue> values = new SparseArray<>();
            values.put(getId(), value);
            autofillListener.onAutofill(values);
        }
    }
}
