package com.evernote.ui.pinlock;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

/** Field injector of PinLockActivity: writes its dependency straight into the activity field. */
public final class PinLockActivity_MembersInjector {
    public static void injectMBiometricsAuthenticator(PinLockActivity activity, BiometricsAuthenticator authenticator) {
        activity.mBiometricsAuthenticator = authenticator;
    }
}
