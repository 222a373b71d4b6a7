package m8;

import android.view.animation.Animation;

/**
 * Animation listener that can be cancelled: after {@link #a()} the end of the running animation
 * is reported to d() instead of c().
 */
public abstract class e_2 implements Animation.AnimationListener {

    private boolean cancelled;

    /** Cancels the running animation's end handling. */
    public void a() {
        cancelled = true;
    }

    /** The animation started. */
    public abstract void b(Animation animation);

    /** The animation ended without being cancelled. */
    public abstract void c(Animation animation);

    /** The animation ended after being cancelled. */
    public abstract void d(Animation animation);

    @Override
    public void onAnimationStart(Animation animation) {
        cancelled = false;
        b(animation);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (cancelled) {
            d(animation);
        } else {
            c(animation);
        }
    }
}
