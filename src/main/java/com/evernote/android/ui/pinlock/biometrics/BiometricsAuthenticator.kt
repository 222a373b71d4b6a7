package com.evernote.android.ui.pinlock.biometrics

import android.content.Context
import com.evernote.ui.pinlock.biometrics.PinLockFingerprintEnabledValue
import io.reactivex.Observable

/**
 * Biometric unlock of the pin lock. This host has no biometric sensor (a device stand-in): an
 * authentication ends without a success, and the pin stays the way to unlock.
 */
class BiometricsAuthenticator(
    private val context: Context,
    private val promptBackend: Authenticators.Backend<*, *>,
    private val fingerprintBackend: Authenticators.Backend<*, *>,
    private val enabledValue: PinLockFingerprintEnabledValue
) : AuthenticationResult {
    override fun authenticate(): Observable<AuthenticationResult.Success> = Observable.empty()

    /** Whether biometric unlock can be offered: not without a sensor. */
    fun supported(): Boolean = false
}
