package com.evernote.ui.pinlock;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

/**
 * Field injector for PinLockActivity, in the form Dagger generates.
 */
public final class PinLockActivity_MembersInjector {
    public static void injectMBiometricsAuthenticator(PinLockActivity activity, BiometricsAuthenticator authenticator) {
        activity.mBiometricsAuthenticator = authenticator;
    }
}
