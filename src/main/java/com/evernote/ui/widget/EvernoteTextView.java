package com.evernote.ui.widget;

import android.content.Context;
import android.text.TextUtils;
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

    /** Shows the text followed by a second part (a count or a mark), when there is one. */
    public void setText(CharSequence text, CharSequence extra) {
        setText(TextUtils.isEmpty(extra) ? text : TextUtils.concat(text, " ", extra));
    }
}
