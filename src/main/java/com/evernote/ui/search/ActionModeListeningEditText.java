package com.evernote.ui.search;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search box: a text field whose copy and paste menu shows like any other field's.
 */
public class ActionModeListeningEditText extends AppCompatEditText {

    public ActionModeListeningEditText(Context context) {
        super(context);
    }

    public ActionModeListeningEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
