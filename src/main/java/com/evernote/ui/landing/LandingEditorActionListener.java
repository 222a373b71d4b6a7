/*
 * Editor-action listener that starts sign-in from the soft keyboard.
 */
package com.evernote.ui.landing;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class LandingEditorActionListener implements TextView.OnEditorActionListener {
    LandingEditorActionListener(final BobLandingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Fires on the key-down of Enter, or on the Done action with or without a key event.
        // Key-up returns false, so one press signs in once.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) || event == null && actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.signIn();
            return true;
        } else {
            return false;
        }
    }

    final BobLandingFragment fragment;
}
