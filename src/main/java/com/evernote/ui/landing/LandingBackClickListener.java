/*
 * Routes a click to onBackPressed on the fragment's activity, which must be a LandingActivityV7 or
 * the cast throws.
 */
package com.evernote.ui.landing;

import android.view.View;

class LandingBackClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    LandingBackClickListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ((LandingActivityV7)fragment.activity).onBackPressed();
    }
}
