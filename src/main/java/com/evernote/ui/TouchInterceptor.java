/*
 * Single-method hook that receives a touch event and answers with a boolean.
 */
package com.evernote.ui;

import android.view.MotionEvent;

public interface TouchInterceptor {
    boolean interceptTouchEvent(MotionEvent motionEvent);
}
