/*
 * Back button on the login page. It hands off to the host activity's onBackPressed, just like the
 * system back key.
 */
package com.evernote.ui.landing;

import android.view.View;

class LoginBackClickListener implements View.OnClickListener {
    LoginBackClickListener(final LoginFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(final View v) {
        fragment.activity.onBackPressed();
    }

    final LoginFragment fragment;
}
