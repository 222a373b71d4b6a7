package animations;

import android.view.animation.Animation;

/** An animation listener for those that only act when the animation ends. */
public abstract class AnimationEndListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
