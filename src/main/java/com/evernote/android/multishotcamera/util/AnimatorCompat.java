package com.evernote.android.multishotcamera.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Showing and hiding views with a short fade.
 */
public final class AnimatorCompat {

    static final long DURATION = 200;

    private AnimatorCompat() {
    }

    /** Fades the view in for VISIBLE, or out and then to the given visibility. */
    public static void visibility(final View view, final int visibility) {
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1f).setDuration(DURATION).setListener(null);
        } else if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(visibility);
                    view.setAlpha(1f);
                }
            });
        } else {
            view.setVisibility(visibility);
        }
    }
}
