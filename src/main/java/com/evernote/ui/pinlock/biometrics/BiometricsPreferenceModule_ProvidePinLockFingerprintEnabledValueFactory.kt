/*
 * A single shared factory whose get() builds a new PinLockFingerprintEnabledValue on each call;
 * create() returns that same object.
 */
package com.evernote.ui.pinlock.biometrics

import dagger.internal.Factory

object BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory : Factory<PinLockFingerprintEnabledValue> {
    @JvmStatic
    fun create(): BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory = this

    override fun get(): PinLockFingerprintEnabledValue = PinLockFingerprintEnabledValue()
}
