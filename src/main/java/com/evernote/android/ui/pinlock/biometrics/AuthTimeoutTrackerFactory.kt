/*
 * Builds a new AuthTimeoutTracker on each get, around the authenticator its provider supplies at
 * that moment.
 */
package com.evernote.android.ui.pinlock.biometrics

import app.pinlock.AuthTimeoutTracker
import dagger.internal.Factory
import javax.inject.Provider

class AuthTimeoutTrackerFactory(private val authenticatorProvider: Provider<BiometricsAuthenticator>) : Factory<AuthTimeoutTracker> {
    override fun get(): AuthTimeoutTracker = AuthTimeoutTracker(authenticatorProvider.get())
}
