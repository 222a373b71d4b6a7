package com.evernote.ui.landing;

import android.view.View;

/**
 * Login button click; all work is delegated to the fragment's submit.
 */
class SsoLoginButtonListener implements View.OnClickListener {
    final SSOLoginFragment fragment;

    SsoLoginButtonListener(SSOLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submit();
    }
}
