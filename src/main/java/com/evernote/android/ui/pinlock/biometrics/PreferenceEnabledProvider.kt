package com.evernote.android.ui.pinlock.biometrics

/** Whether the user switched a biometric unlock on in the settings. */
interface PreferenceEnabledProvider {
    fun isPreferenceEnabled(): Boolean
}
