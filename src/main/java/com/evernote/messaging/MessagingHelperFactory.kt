/*
 * Builds the app-wide MessagingHelper from the injected Application, with no account attached.
 */
package com.evernote.messaging

import android.app.Application
import dagger.internal.Factory
import javax.inject.Provider

class MessagingHelperFactory(private val applicationProvider: Provider<Application>) : Factory<MessagingHelper> {
    override fun get(): MessagingHelper = MessagingHelper(applicationProvider.get(), null)
}
