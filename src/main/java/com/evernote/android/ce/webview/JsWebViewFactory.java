package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class JsWebViewFactory implements Factory {
  private final Provider<Context> contextProvider;

  private final Provider<WebViewConfig> dependencyProvider;

  private final Provider<Scheduler> schedulerProvider;

  public JsWebViewFactory(Provider<Context> contextProvider, Provider<WebViewConfig> dependencyProvider,
      Provider<Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.dependencyProvider = dependencyProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Returns a new JsWebView per call, resolving context, config and scheduler in that order. The
   * declared return type is Object, so callers must cast.
   */
  @Override
  public Object get() {
    return new JsWebView(contextProvider.get(), dependencyProvider.get(), schedulerProvider.get());
  }
}
