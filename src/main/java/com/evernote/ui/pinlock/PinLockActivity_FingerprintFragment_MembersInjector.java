package com.evernote.ui.pinlock;

import app.pinlock.AuthTimeoutTracker;

/**
 * Field injector for PinLockActivity.FingerprintFragment, in the form Dagger generates.
 */
public final class PinLockActivity_FingerprintFragment_MembersInjector {
    public static void injectMFingerprintSubjectHolder(PinLockActivity.FingerprintFragment fragment, AuthTimeoutTracker tracker) {
        fragment.mFingerprintSubjectHolder = tracker;
    }
}
