package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The app's vertical scroll view (the registration screen's form). */
public class EvernoteScrollView extends ScrollView {

    public EvernoteScrollView(Context context) {
        super(context);
    }

    public EvernoteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
