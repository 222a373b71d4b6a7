package com.evernote.ui.bubblefield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to a listener and scrolls a descendant to its top.
 */
public class StretchScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public StretchScrollView(Context context) {
        super(context);
    }

    public StretchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /** Scrolls so that the view's top is at the top; returns the new scroll position. */
    public int scrollToView(View view, boolean smoothScroll) {
        int top = 0;
        for (View v = view; v != null && v != this; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            top += v.getTop();
        }
        if (smoothScroll) {
            smoothScrollTo(0, top);
        } else {
            scrollTo(0, top);
        }
        return top;
    }
}
