package com.evernote.sharing;

import android.view.animation.RotateAnimation;

import com.evernote.util.ToastUtils;
import com.obnevio.lightnote.R;

import io.reactivex.functions.Consumer;

/**
 * Switching the public link failed or timed out: the controls come back, the icon stops after its
 * current turn, and the user is told to check the connection.
 */
class PublicLinkFailureCallback implements Consumer<Throwable> {
    final NewSharingFragment fragment;
    final RotateAnimation spinAnimation;

    PublicLinkFailureCallback(NewSharingFragment fragment, RotateAnimation spinAnimation) {
        this.fragment = fragment;
        this.spinAnimation = spinAnimation;
    }

    @Override
    public void accept(Throwable error) {
        NewSharingFragment.LOG.logError("togglePublicLink failed", error);
        fragment.publicLinkIcon.setEnabled(true);
        fragment.publicLinkActionText.setEnabled(true);
        spinAnimation.setRepeatCount(0);
        ToastUtils.showToast(R.string.offline_check_your_connection);
    }
}
