package animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** An animator listener for the end alone; Android also ends an animation after a cancel. */
public abstract class AnimatorEndListener extends AnimatorListenerAdapter {
    @Override
    public abstract void onAnimationEnd(Animator animation);
}
