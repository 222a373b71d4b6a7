/*
 * Closes SSOLoginFragment on click with dismissAllowingStateLoss, which can also run after the
 * host's state has been saved.
 */
package com.evernote.ui.landing;

import android.view.View;

class SsoLoginDismissListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    SsoLoginDismissListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.dismissAllowingStateLoss();
    }
}
