/*
 * Watches hardware Enter on the password field and starts reauthentication through the fragment's
 * presenter when the key is released.
 */
package com.evernote.ui.expungeuser.fragment;

import android.view.KeyEvent;
import android.view.View;

import expunge.VerifyPasswordPresenter;

/** Enter in the password field checks the password, as the confirm button does. */
class PasswordKeyListener implements View.OnKeyListener {
    final VerifyPasswordFragment fragment;

    PasswordKeyListener(VerifyPasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            // Other keys return false, so the field still gets them as typed text.
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            ((VerifyPasswordPresenter) fragment.presenter).reauthenticate();
        }
        // Enter's down and up events are both consumed, but only the up event triggers, so one
        // press reauthenticates once.
        return true;
    }
}
