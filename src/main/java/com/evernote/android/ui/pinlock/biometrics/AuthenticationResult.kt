package com.evernote.android.ui.pinlock.biometrics

import io.reactivex.Observable

/**
 * Authenticates the user with the device's biometrics; each success is emitted.
 */
interface AuthenticationResult {
    fun authenticate(): Observable<Success>

    interface Success
}
