/*
 * Builds a new BasicWebView on each get, with the application as its context and the scheduler,
 * both taken from their providers.
 */
package com.evernote.android.ce.webview

import android.app.Application
import dagger.internal.Factory
import io.reactivex.Scheduler
import javax.inject.Provider

class BasicWebViewFactory(
    private val applicationProvider: Provider<Application>,
    private val schedulerProvider: Provider<Scheduler>
) : Factory<BasicWebView> {
    override fun get(): BasicWebView = BasicWebView(applicationProvider.get(), schedulerProvider.get())
}
