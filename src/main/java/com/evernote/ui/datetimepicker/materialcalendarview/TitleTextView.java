/*
 * A centered TextView that shows an integer index through an IndexFormatter and reformats its text
 * whenever the index or the formatter changes.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evernote.util.ErrorReporter;

import format.IndexFormatter;

@SuppressLint("ViewConstructor")
class TitleTextView extends TextView {

    private int index;

    private IndexFormatter formatter = IndexFormatter.DEFAULT;

    public TitleTextView(Context context, int index) {
        super(context);
        setGravity(Gravity.CENTER);
        int sdkVersion = ErrorReporter.sdkVersion;
        setTextAlignment(TEXT_ALIGNMENT_CENTER);
        this.index = index;
        setText(formatter.format(index));
    }

    public void setIndex(int index) {
        this.index = index;
        setText(formatter.format(index));
    }

    public void setFormatter(IndexFormatter formatter) {
        // A null formatter falls back to DEFAULT. Calling setIndex again redraws the current index
        // with the new formatter.
        this.formatter = formatter == null ? IndexFormatter.DEFAULT : formatter;
        setIndex(index);
    }
}
