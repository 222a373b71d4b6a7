/*
 * One click listener class that serves two kinds of target, chosen by an integer kind fixed at
 * construction.
 */
package com.evernote.ui;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.obnevio.paywall.dialog.FeatureDialog;

public final class DelegatingClickListener implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public DelegatingClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 shows the super-VIP detail on a NewTierCarouselActivity; any other kind casts
        // target to FeatureDialog and dismisses it, so a mismatched target throws
        // ClassCastException.
        switch (kind) {
            case 0: NewTierCarouselActivity.showSuperVipDetail((NewTierCarouselActivity) target, view); return;
            default: {
                DialogFragment dialog = (FeatureDialog) target;
                dialog.dismissAllowingStateLoss();
                return;
            }
        }
    }
}
