/*
 * Submits the registration form when Enter is released on the watched view and consumes that
 * event. Other keys, and the Enter key-down, return false so normal handling goes on.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.View;

class RegistrationEnterKeyListener implements View.OnKeyListener {
    final RegistrationFragment fragment;

    RegistrationEnterKeyListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
            fragment.submit();
            return true;
        }
        return false;
    }
}
