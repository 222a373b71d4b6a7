/*
 * Supplies the BiometricPrompt backend to Dagger; create hands back the object itself, so there is
 * one factory.
 */
package com.evernote.android.ui.pinlock.biometrics

import android.hardware.biometrics.BiometricPrompt
import android.os.CancellationSignal
import dagger.internal.Factory

object BiometricPromptBackendFactory : Factory<Authenticators.Backend<BiometricPrompt.CryptoObject, CancellationSignal>> {
    @JvmStatic
    fun create(): BiometricPromptBackendFactory = this

    /**
     * Each call builds a new, empty backend object.
     */
    override fun get(): Authenticators.Backend<BiometricPrompt.CryptoObject, CancellationSignal> =
        object : Authenticators.Backend<BiometricPrompt.CryptoObject, CancellationSignal> {}
}
