/*
 * Lets an outside TouchInterceptor claim touch events in a LinearLayout before its children see
 * them. With no interceptor set, or when it declines, the layout intercepts as a LinearLayout
 * normally does.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose touches a {@link TouchInterceptor} may take before its children.
 */
public class InterceptableLinearLayout extends LinearLayout {

    private TouchInterceptor touchInterceptor;

    public InterceptableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true routes the rest of the gesture to this layout and cancels it in the
        // children.
        if (touchInterceptor != null && touchInterceptor.interceptTouchEvent(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }
}
