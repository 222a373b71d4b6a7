/*
 * On each process start, it injects itself from AppComponent and registers the same
 * AccountResolver with ComponentRegistry, both as account interceptor and as account resolver.
 */
package com.evernote.android.account

import android.content.Context
import app.account.resolve.AccountResolver
import com.evernote.AppComponent
import component.ComponentRegistry
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.ProcessType
import javax.inject.Inject

class AccountAppStartedReceiver : ProcessStartedReceiver() {

    @Inject
    lateinit var accountInterceptor: AccountResolver

    override fun onProcessStarted(
        context: Context,
        process: ProcessType
    ) {
        // Injection must come first, or reading the lateinit accountInterceptor throws.
        ComponentRegistry.componentFor(context, AppComponent::class.java).inject(this)
        ComponentRegistry.registerAccountInterceptor(accountInterceptor)
        ComponentRegistry.registerAccountResolver(accountInterceptor)
    }
}
