package com.evernote.ui.landing;

/** Carries the registration page whose email check failed to the page's handler of that failure. */
public class AlipayCheckListener {
    final RegistrationFragment<?> fragment;

    public AlipayCheckListener(RegistrationFragment<?> fragment) {
        this.fragment = fragment;
    }
}
