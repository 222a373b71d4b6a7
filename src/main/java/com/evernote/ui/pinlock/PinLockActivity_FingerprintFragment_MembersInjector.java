package com.evernote.ui.pinlock;

import app.pinlock.AuthTimeoutTracker;

/** Field injector of the pin pad's fingerprint fragment. */
public final class PinLockActivity_FingerprintFragment_MembersInjector {
    public static void injectMFingerprintSubjectHolder(PinLockActivity.FingerprintFragment fragment, AuthTimeoutTracker tracker) {
        fragment.mFingerprintSubjectHolder = tracker;
    }
}
