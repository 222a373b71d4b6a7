package com.evernote.eninkcontrol;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * A button of the ink control's bar whose alpha a fade animation may drive; remembers when the fade was last switched.
 */
public class FadingButton extends ImageButton {
    private boolean fadeActive;
    private long fadeChangeTime = SystemClock.uptimeMillis();

    public FadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isFadeActive() {
        return fadeActive;
    }

    public void setFadeActive(boolean active) {
        fadeActive = active;
        fadeChangeTime = SystemClock.uptimeMillis();
    }

    public long getMillisSinceFadeChange() {
        return SystemClock.uptimeMillis() - fadeChangeTime;
    }
}
