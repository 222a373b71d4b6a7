package transition;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Sets the transitions a fragment plays as it comes into and leaves the main pane.
 */
public class FragmentTransitionHelper {

    /** A fragment with a view of its own that enters with a transition; 0 for none. */
    public interface TransitionFragment {
        int getTransitionId();
    }

    /** One transition for every way the fragment comes and goes; null for none. */
    public static void setTransitions(@Nullable Fragment fragment, @Nullable Object transition) {
        if (fragment == null) {
            return;
        }
        fragment.setEnterTransition(transition);
        fragment.setExitTransition(transition);
        fragment.setReenterTransition(transition);
        fragment.setReturnTransition(transition);
    }
}
