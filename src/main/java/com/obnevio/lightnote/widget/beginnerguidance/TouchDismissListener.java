/*
 * Dismisses the handler's GuidanceHelper guidance on any touch of the view it is attached to.
 */
package com.obnevio.lightnote.widget.beginnerguidance;

import android.view.MotionEvent;
import android.view.View;

public final class TouchDismissListener implements View.OnTouchListener {
    public final GuidanceHelper.OverlayClickHandler handler;

    public TouchDismissListener(GuidanceHelper.OverlayClickHandler overlayClickHandler) {
        this.handler = overlayClickHandler;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Runs on every touch event, including moves, and consumes it.
        this.handler.guidanceHelper.dismiss();
        return true;
    }
}
