/*
 * Expands the registration screen on click. It sets the full-page flag first, so the later
 * showGoogleSsoLayout and fragmentWillBeShown(true) calls see it already set.
 */
package com.evernote.ui.landing;

import android.view.View;

class RegistrationShowFullPageListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    RegistrationShowFullPageListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.setMShowFullRegisterPage(true);
        fragment.showGoogleSsoLayout();
        fragment.fragmentWillBeShown(true);
    }
}
