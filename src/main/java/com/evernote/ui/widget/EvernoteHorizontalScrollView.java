package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** The app's horizontal scroll view (the tag screen's breadcrumbs). */
public class EvernoteHorizontalScrollView extends HorizontalScrollView {

    public EvernoteHorizontalScrollView(Context context) {
        super(context);
    }

    public EvernoteHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
