package transition;

import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;

/**
 * A fragment's entry: the view with the given id slides up into place while the rest fades in.
 */
public class CustomEnterTransition extends TransitionSet {
    public CustomEnterTransition(int transitionId) {
        addTransition(new Slide(Gravity.BOTTOM).addTarget(transitionId));
        addTransition(new Fade(Fade.IN).excludeTarget(transitionId, true));
    }
}
