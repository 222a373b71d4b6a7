package com.evernote.ui.skittles;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.log.AppLogger;

/**
 * A layout that slides down out of the screen and back.
 */
public class SlideOutLayout extends FrameLayout {
    protected static final AppLogger LOGGER = AppLogger.forClass(SlideOutLayout.class);

    private boolean slidOut;

    public SlideOutLayout(Context context) {
        super(context);
    }

    public SlideOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideOutLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isSlidOut() {
        return slidOut;
    }

    /** Moves the layout below its place by its own height, or back; nothing when already there. */
    public void setSlidOut(boolean out) {
        if (slidOut == out) {
            return;
        }
        slidOut = out;
        animate().cancel();
        animate().translationY(out ? getHeight() : 0f).setDuration(250);
    }
}
