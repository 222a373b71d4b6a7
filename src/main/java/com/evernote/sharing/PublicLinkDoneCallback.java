package com.evernote.sharing;

import android.view.animation.RotateAnimation;

import io.reactivex.functions.Action;

/**
 * The public link was switched: the controls come back and the icon stops after its current turn,
 * then shows the link's new state.
 */
class PublicLinkDoneCallback implements Action {
    final NewSharingFragment fragment;
    final RotateAnimation spinAnimation;

    PublicLinkDoneCallback(NewSharingFragment fragment, RotateAnimation spinAnimation) {
        this.fragment = fragment;
        this.spinAnimation = spinAnimation;
    }

    @Override
    public void run() {
        fragment.publicLinkIcon.setEnabled(true);
        fragment.publicLinkActionText.setEnabled(true);
        spinAnimation.setAnimationListener(new SpinAnimationListener(fragment, true));
        spinAnimation.setRepeatCount(0);
    }
}
