/*
 * One click listener for three screens; action picks both the behaviour and the type that target
 * must have.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.ui.expungeuser.fragment.VerifyAccountFragment;
import com.obnevio.album.ui.AlbumActivity;

public final class MultiActionClickListener implements View.OnClickListener {

    /**
     * Action 0 finishes a NewTierCarouselActivity, 1 finishes a VerifyAccountFragment's activity
     * if it has one, and any other value opens an AlbumActivity preview for the clicked view.
     */
    public final int action;

    public final Object target;

    /**
     * The target is cast on every click, so a target of the wrong type for its action throws
     * ClassCastException at click time, not at construction.
     */
    public MultiActionClickListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                NewTierCarouselActivity newTierCarouselActivity = (NewTierCarouselActivity) target;
                newTierCarouselActivity.finish();
                return;
            case 1:
                VerifyAccountFragment verifyAccountFragment = (VerifyAccountFragment) target;
                BetterFragmentActivity betterFragmentActivity = verifyAccountFragment.mActivity;
                if (betterFragmentActivity != null) {
                    ((EvernoteFragmentActivity) betterFragmentActivity).finish();
                    return;
                }
                return;
            default:
                AlbumActivity.openPreview((AlbumActivity) target, view);
                return;
        }
    }
}
