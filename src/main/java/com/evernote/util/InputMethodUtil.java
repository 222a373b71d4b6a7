package com.evernote.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** The system's input method manager, which shows and hides the soft keyboard. */
public final class InputMethodUtil {
    private InputMethodUtil() {
    }

    public static InputMethodManager getInstance(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
