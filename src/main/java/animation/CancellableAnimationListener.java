package animation;

import android.view.animation.Animation;

/**
 * Animation listener that can be cancelled: after {@link #cancel()} the end of the running animation
 * is reported to onCancelledEnd() instead of onEnd().
 */
public abstract class CancellableAnimationListener implements Animation.AnimationListener {

    private boolean cancelled;

    /** Cancels the running animation's end handling. */
    public void cancel() {
        cancelled = true;
    }

    /** The animation started. */
    public abstract void onStart(Animation animation);

    /** The animation ended without being cancelled. */
    public abstract void onEnd(Animation animation);

    /** The animation ended after being cancelled. */
    public abstract void onCancelledEnd(Animation animation);

    @Override
    public void onAnimationStart(Animation animation) {
        cancelled = false;
        onStart(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (cancelled) {
            onCancelledEnd(animation);
        } else {
            onEnd(animation);
        }
    }
}
