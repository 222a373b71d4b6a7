/*
 * Dagger factory that builds a new CeJavascriptEventParser on each get(). It asks the provider for
 * the Moshi instance at call time, not at construction.
 */
package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CeJavascriptEventParserFactory implements Factory<CeJavascriptEventParser> {
  private final Provider<Moshi> moshiProvider;

  public CeJavascriptEventParserFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  @Override
  public CeJavascriptEventParser get() {
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
