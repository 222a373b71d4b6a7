package com.evernote.sharing;

import android.view.animation.Animation;

/**
 * When the link icon's last turn ends, the link text is brought up to date. refreshState tells
 * whether the turn ended a successful switch.
 */
class SpinAnimationListener implements Animation.AnimationListener {
    final NewSharingFragment fragment;
    final boolean refreshState;

    SpinAnimationListener(NewSharingFragment fragment, boolean refreshState) {
        this.fragment = fragment;
        this.refreshState = refreshState;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.updatePublicLinkText();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
