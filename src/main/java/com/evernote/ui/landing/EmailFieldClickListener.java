package com.evernote.ui.landing;

import android.view.View;

/** A tap on the registration's email field offers the user name last used on this device. */
class EmailFieldClickListener implements View.OnClickListener {
    final RegistrationFragment<?> fragment;

    EmailFieldClickListener(RegistrationFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refreshEmailSuggestions();
    }
}
