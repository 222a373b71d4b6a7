package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The app's text view. */
public class EvernoteTextView extends AppCompatTextView {

    public EvernoteTextView(Context context) {
        super(context);
    }

    public EvernoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
