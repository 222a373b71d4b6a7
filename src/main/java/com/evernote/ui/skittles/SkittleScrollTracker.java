package com.evernote.ui.skittles;

import functional.OptionalValue;

/**
 * Scroll tracker for the edit skittle: onScroll() adds up the scrolled distance and, once it passes the
 * threshold, tells whether the skittle should slide out (scrolling down) or back in (scrolling up).
 * reset() starts a fresh count.
 */
public class SkittleScrollTracker {

    private static final int THRESHOLD_PX = 50;
    private int distance;

    public OptionalValue<Boolean> onScroll(int top, int oldTop) {
        int delta = top - oldTop;
        if (delta != 0 && (delta > 0) != (distance > 0)) {
            distance = 0;
        }
        distance += delta;
        if (Math.abs(distance) < THRESHOLD_PX) {
            return OptionalValue.empty();
        }
        return OptionalValue.of(distance > 0);
    }

    public void reset() {
        distance = 0;
    }
}
