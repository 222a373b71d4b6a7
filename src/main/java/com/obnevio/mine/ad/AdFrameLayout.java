/*
 * Frame layout that reports when the user starts and stops touching it, then passes every event on
 * to its children as usual. A listener set through setOnUserTouchListener gets true on a press and
 * false on release, cancel or an outside touch. isTouching exposes the same state for polling.
 */
package com.obnevio.mine.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressLint("ClickableViewAccessibility")
public class AdFrameLayout extends FrameLayout {
    private OnUserTouchListener touchListener;
    public boolean isTouching() {
        return touching;
    }

    /**
     * Changes only while a listener is attached. With no listener it keeps its last value, which
     * starts as false.
     */
    private boolean touching;
    public  AdFrameLayout(@NonNull Context context) {
        super(context);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (null != touchListener){
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                touching = true;
                touchListener.onUserTouch(true);
            }else if (event.getAction() == MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL || event.getAction()==MotionEvent.ACTION_OUTSIDE){
                touching = false;
                touchListener.onUserTouch(false);
            }
        }
        // The listener only observes: the event still goes through normal dispatch, and that
        // result is returned.
        return super.dispatchTouchEvent(event);
    }

    public void setOnUserTouchListener(OnUserTouchListener listener){
        touchListener = listener;
    }

    public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AdFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnUserTouchListener{
        void onUserTouch(boolean touch);
    }
}
