/*
 * Dagger factory that builds JsWebView instances from a context, a WebViewConfig and a scheduler.
 * The context and config providers use wildcard types, so providers of any subclass of Context or
 * WebViewConfig can be supplied.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class JsWebViewFactory implements Factory<JsWebView> {
  private final Provider<? extends Context> contextProvider;

  /**
   * Supplies the WebViewConfig that JsWebView receives as its second constructor argument.
   */
  private final Provider<? extends WebViewConfig> dependencyProvider;

  private final Provider<Scheduler> schedulerProvider;

  public JsWebViewFactory(Provider<? extends Context> contextProvider, Provider<? extends WebViewConfig> dependencyProvider,
      Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.dependencyProvider = dependencyProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Returns a new JsWebView per call, resolving context, config and scheduler in that order.
   */
  @Override
  public JsWebView get() {
    return new JsWebView(contextProvider.get(), dependencyProvider.get(), schedulerProvider.get());
  }
}
