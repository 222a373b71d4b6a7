/*
 * Starts the given animator set when run, so starting it can be deferred by posting this runnable;
 * the fragment argument is not kept.
 */
package com.evernote.ui.tiers;

import android.animation.AnimatorSet;

class StartAnimatorRunnable implements Runnable{
    final AnimatorSet animatorSet;

    StartAnimatorRunnable(TierExplanationFragment tierExplanationFragment, AnimatorSet animatorSet) {
        this.animatorSet = animatorSet;
    }
    @Override
    public void run() {
        this.animatorSet.start();
    }
}
