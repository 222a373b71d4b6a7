/*
 * Key listener on the login form. Enter or D-pad center starts sign-in on key-down only. Both
 * key-down and key-up are consumed, so other handlers never receive the press.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

class LoginKeyListener implements View.OnKeyListener {
    LoginKeyListener(final LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            fragment.signIn();
        }
        return true;
    }

    final LoginFragment fragment;
}
