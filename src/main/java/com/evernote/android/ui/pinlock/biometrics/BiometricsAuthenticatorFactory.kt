/*
 * Builds a BiometricsAuthenticator for Dagger from four providers: get reads the application, both
 * backends and the enabled value, then passes them to newInstance, which other code can also call
 * with values already at hand.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.app.Application
import android.hardware.biometrics.BiometricPrompt
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import com.evernote.ui.pinlock.biometrics.PinLockFingerprintEnabledValue
import dagger.internal.Factory
import javax.inject.Provider

class BiometricsAuthenticatorFactory(
    private val applicationProvider: Provider<Application>,
    private val promptBackendProvider: Provider<Authenticators.Backend<BiometricPrompt.CryptoObject, android.os.CancellationSignal>>,
    private val fingerprintBackendProvider: Provider<Authenticators.Backend<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>>,
    private val enabledValueProvider: Provider<PinLockFingerprintEnabledValue>
) : Factory<BiometricsAuthenticator> {
    /**
     * Each call asks every provider again, so each get yields a new authenticator.
     */
    override fun get(): BiometricsAuthenticator = newInstance(
        applicationProvider.get(), promptBackendProvider.get(), fingerprintBackendProvider.get(), enabledValueProvider.get()
    )

    companion object {
        // The backends are taken with any type arguments, and the application becomes the
        // authenticator's context.
        @JvmStatic
        fun newInstance(
            application: Application,
            promptBackend: Authenticators.Backend<*, *>,
            fingerprintBackend: Authenticators.Backend<*, *>,
            enabledValue: PinLockFingerprintEnabledValue
        ): BiometricsAuthenticator = BiometricsAuthenticator(application, promptBackend, fingerprintBackend, enabledValue)
    }
}
