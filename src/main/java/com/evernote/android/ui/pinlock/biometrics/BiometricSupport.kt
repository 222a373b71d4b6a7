package com.evernote.android.ui.pinlock.biometrics

/** Whether this device can unlock with biometrics. */
interface BiometricSupport {
    fun supported(): Boolean
}
