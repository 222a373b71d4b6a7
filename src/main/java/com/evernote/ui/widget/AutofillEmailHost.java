package com.evernote.ui.widget;

/** A screen that knows whether the system's autofill filled in its email field. */
public interface AutofillEmailHost {
    boolean hasAutofilledEmail();
}
