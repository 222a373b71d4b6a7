package com.evernote.android.ce.event;

import com.squareup.moshi.u_2;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CeJavascriptEventParserFactory implements Factory {
  private final Provider<u_2> moshiProvider;

  public CeJavascriptEventParserFactory(Provider<u_2> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  /**
   * Each call builds a new parser with the Moshi instance the provider returns at that moment.
   */
  @Override
  public Object get() {
    return new CeJavascriptEventParser(moshiProvider.get());
  }
}
