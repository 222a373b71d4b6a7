package com.evernote.ui.expungeuser.fragment;

import android.view.View;

import com.obnevio.lightnote.R;

/** The line under the account-name field is green while the field has focus. */
class AccountFocusChangeListener implements View.OnFocusChangeListener {
    final VerifyAccountFragment fragment;

    AccountFocusChangeListener(VerifyAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (fragment.divider != null) {
            fragment.divider.setBackgroundResource(hasFocus ? R.color.new_evernote_green : R.color.gray_a6);
        }
    }
}
