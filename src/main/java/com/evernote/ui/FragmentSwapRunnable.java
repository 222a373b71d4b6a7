/*
 * Swaps the activity's main fragment in a transaction that runs at once, and does nothing if the
 * activity is exiting or finishing. It can first pop the current back-stack entry. Then, if the
 * activity has a transition helper, it picks the enter and exit transitions according to whether
 * the new and old fragments carry their own transition ids.
 */
package com.evernote.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.ui.animation.ENFade;
import com.obnevio.lightnote.R;

import transition.CustomEnterTransition;
import transition.FragmentTransitionHelper;

/*
 *  Replaces the main fragment and picks the transitions of the old and the new fragment.
 */
class FragmentSwapRunnable implements Runnable {

	final DrawerAbstractActivity activity;
	final boolean addToBackStack;
	final EvernoteFragment fragment;
	
	FragmentSwapRunnable(DrawerAbstractActivity activity, boolean addToBackStack, EvernoteFragment fragment) {
		this.activity = activity;
		this.addToBackStack = addToBackStack;
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		if (activity.mbIsExited || activity.isFinishing()) {
			// The activity is going away; no fragment transaction is run.
			return;
		}
		
		FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // This lookup happens before any pop, so oldFrag is the main fragment that was showing
        // when the swap began.
        Fragment oldFrag = activity.getSupportFragmentManager().findFragmentByTag("EVERNOTE_MAIN_FRAGMENT");

        // Only the pop depends on the flag; the new transaction is added to the back stack either
        // way, so with false the new entry takes the place of the popped one.
        if (!addToBackStack) {
            try {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    FragmentTransitionHelper.setTransitions(fragment, null);
                }

                fragmentManager.popBackStackImmediate();
            } catch (Exception e) {
                DrawerAbstractActivity.LOGGER.error("setFragment - exception thrown calling popBackStack: ", e);
            }
        }

        if (activity.transitionHelper != null) {
            if (fragment != null || oldFrag != null) {
                // A fragment counts as having its own transition only if it is a
                // TransitionFragment with a nonzero id; a null fragment counts as having none.
                boolean hasEnterTransition =
                        fragment instanceof FragmentTransitionHelper.TransitionFragment && ((FragmentTransitionHelper.TransitionFragment) fragment).getTransitionId() != 0;
                boolean hasExitTransition =
                        oldFrag instanceof FragmentTransitionHelper.TransitionFragment && ((FragmentTransitionHelper.TransitionFragment) oldFrag).getTransitionId() != 0;


                // Multi-pane on either side overrides every other case and clears both fragments'
                // transitions.
                boolean multiPane = (fragment instanceof NoteListFragment && ((NoteListFragment) fragment).isMultiPane()) ||
                        (oldFrag instanceof NoteListFragment && ((NoteListFragment) oldFrag).isMultiPane());

                if (multiPane) {
                    FragmentTransitionHelper.setTransitions(oldFrag, null);
                    FragmentTransitionHelper.setTransitions(fragment, null);

                } else if (hasEnterTransition && !hasExitTransition) {
                    // Only the new fragment has one: it enters with a CustomEnterTransition built
                    // from its id, while the old one fades.
                    FragmentTransitionHelper.setTransitions(fragment, null);
                    fragment.setEnterTransition(
                            hasEnterTransition ? new CustomEnterTransition(((FragmentTransitionHelper.TransitionFragment) fragment).getTransitionId()) : null);
                    FragmentTransitionHelper.setTransitions(oldFrag, new ENFade());
                } else if (!hasEnterTransition && hasExitTransition) {
                    // Only the old fragment has one: the new one fades and the old one's is
                    // cleared.
                    FragmentTransitionHelper.setTransitions(fragment, new ENFade());
                    FragmentTransitionHelper.setTransitions(oldFrag, null);
                } else if (hasExitTransition && hasEnterTransition){
                    // Both have their own, so both are cleared.
                    FragmentTransitionHelper.setTransitions(oldFrag, null);
                    FragmentTransitionHelper.setTransitions(fragment, null);

                } else {
                    // Neither has its own, so both fade.
                    FragmentTransitionHelper.setTransitions(fragment, new ENFade());
                    FragmentTransitionHelper.setTransitions(oldFrag, new ENFade());
                }
            }
        }

        FragmentTransaction trans = fragmentManager.beginTransaction();
        // Reusing the tag lets the next swap find this fragment as oldFrag.
        trans.replace(R.id.fragment_container, fragment, "EVERNOTE_MAIN_FRAGMENT");
        trans.addToBackStack("");
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, and executePendingTransactions then runs it right away, so the new fragment is in
        // place when run returns.
        trans.commitAllowingStateLoss();

        activity.getSupportFragmentManager().executePendingTransactions();

	}

}
