/*
 * Reports whether fingerprint unlock is enabled by reading the stored app preference each time it
 * is asked.
 */
package com.evernote.ui.pinlock.biometrics

import com.evernote.AppPrefs
import com.evernote.android.ui.pinlock.biometrics.PreferenceEnabledProvider

class PinLockFingerprintEnabledValue internal constructor() : PreferenceEnabledProvider {
    override fun isPreferenceEnabled(): Boolean {
        return AppPrefs.PIN_LOCK_FINGERPRINT_ENABLED.value
    }
}
