package com.evernote.ui.landing;

/** Told when a {@link ListenerSpinner} is opened. */
public interface SpinnerEventsListener {
    void onSpinnerOpened();
}
