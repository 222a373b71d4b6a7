/*
 * Opens the note list behind a login check. If the user is already logged in, it starts the intent
 * built for the fragment's current filter key. Otherwise it shows a login dialog when the fragment
 * has no login hint, or starts the login flow directly when it has one.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnevio.login.LoginGate;

class LoginClickListener implements View.OnClickListener {
    final NoteListFragment fragment;

    LoginClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        LoginGate.checkLogin(fragment.getLoginTarget(), new LoginGate.LoginGateCallback() {
            @Override
            public void onLoggedIn() {
                Intent intent = NoteListFragment.createIntent(fragment, fragment.noteListHelper.getFilterKey(), false);
                fragment.startActivity(intent);
            }

            @Override
            public void onLoginRequired() {
                if (TextUtils.isEmpty(fragment.loginHint)) {
                    LoginGate.showLoginDialog(fragment.mActivity);
                } else {
                    LoginGate.startLogin(fragment.mActivity);
                }
            }
        });
    }
}
