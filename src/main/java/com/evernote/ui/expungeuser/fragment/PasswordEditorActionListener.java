/*
 * Sends the password field's keyboard action to the fragment's presenter, cast to
 * VerifyPasswordPresenter, which runs the reauthentication.
 */
package com.evernote.ui.expungeuser.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

import expunge.VerifyPasswordPresenter;

/** The keyboard's action key on the password field checks the password. */
class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    final VerifyPasswordFragment fragment;

    PasswordEditorActionListener(VerifyPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        ((VerifyPasswordPresenter) fragment.presenter).reauthenticate();
        // Returning true marks the action as handled for every action id, so the keyboard does not
        // run its own default handling.
        return true;
    }
}
