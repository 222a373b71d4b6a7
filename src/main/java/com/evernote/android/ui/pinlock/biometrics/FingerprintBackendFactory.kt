/*
 * Supplies the FingerprintManagerCompat backend, typed with the androidx crypto object and
 * cancellation signal, to Dagger; create hands back the object itself.
 */
package com.evernote.android.ui.pinlock.biometrics

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import dagger.internal.Factory

object FingerprintBackendFactory : Factory<Authenticators.Backend<FingerprintManagerCompat.CryptoObject, CancellationSignal>> {
    @JvmStatic
    fun create(): FingerprintBackendFactory = this

    /**
     * Each call builds a new, empty backend object.
     */
    override fun get(): Authenticators.Backend<FingerprintManagerCompat.CryptoObject, CancellationSignal> =
        object : Authenticators.Backend<FingerprintManagerCompat.CryptoObject, CancellationSignal> {}
}
