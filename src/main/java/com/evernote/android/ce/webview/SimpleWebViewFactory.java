/*
 * Raw-typed Dagger factory that creates a new SimpleWebView on each get() from the current context
 * and scheduler. It returns Object, so callers cast the result, and unlike JsWebViewFactory it
 * needs no config.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class SimpleWebViewFactory implements Factory {
  private final Provider<Context> contextProvider;

  private final Provider<Scheduler> schedulerProvider;

  public SimpleWebViewFactory(Provider<Context> contextProvider, Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public Object get() {
    return new SimpleWebView(contextProvider.get(), schedulerProvider.get());
  }
}
