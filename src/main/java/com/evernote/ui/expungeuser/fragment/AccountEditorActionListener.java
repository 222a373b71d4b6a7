package com.evernote.ui.expungeuser.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

import com.obnevio.lightnote.R;

/** The keyboard's action key on the account-name field confirms, as the confirm button does. */
class AccountEditorActionListener implements TextView.OnEditorActionListener {
    final VerifyAccountFragment fragment;

    AccountEditorActionListener(VerifyAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (fragment.getView() == null) {
            return false;
        }
        fragment.onClick(fragment.getView().findViewById(R.id.tv_confirm));
        return true;
    }
}
