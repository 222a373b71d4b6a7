package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A pull-to-refresh layout whose spinner stops at a distance that the screen sets.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    /** Where the spinner rests by default, in pixels. */
    public static final int DEFAULT_OFFSET = 64;
    /** How far the spinner may be pulled by default, in pixels. */
    public static final int DEFAULT_END_OFFSET = 128;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
