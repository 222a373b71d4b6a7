/*
 * Gives a RelativeLayout the same touch interception, plus one optional listener that hears of
 * each size change. Both hooks are single slots: calling a setter again replaces the old one, and
 * null turns the hook off.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose touches a {@link TouchInterceptor} may take before its children, and that
 * reports its size changes.
 */
public class InterceptableRelativeLayout extends RelativeLayout {

    /**
     * Gets the new and previous size in pixels; the previous size is 0 by 0 on the first layout.
     */
    public interface SizeChangedListener {
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }

    private TouchInterceptor touchInterceptor;
    private SizeChangedListener sizeChangedListener;

    public InterceptableRelativeLayout(Context context) {
        super(context);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchInterceptor(TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }

    public void setSizeChangedListener(SizeChangedListener listener) {
        sizeChangedListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A true answer takes the gesture from the children; otherwise RelativeLayout's own logic
        // decides.
        if (touchInterceptor != null && touchInterceptor.interceptTouchEvent(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first, so the listener sees the view already at its new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }
}
