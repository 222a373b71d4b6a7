/*
 * Close handler for MobileResetVerifyFragment. It dismisses while allowing state loss, so a tap
 * after the state is saved does not throw.
 */
package com.evernote.ui.landing;

import android.view.View;

class ResetVerifyDismissListener implements View.OnClickListener {
    ResetVerifyDismissListener(final MobileResetVerifyFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View v) {
        fragment.dismissAllowingStateLoss();
    }

    final MobileResetVerifyFragment fragment;
}
