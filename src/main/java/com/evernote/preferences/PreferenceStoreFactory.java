/*
 * Dagger factory that builds a new SharedPrefsCleaner on every get, calling the Context and
 * AccountRegistry providers each time rather than holding earlier results.
 */
package com.evernote.preferences;

import android.content.Context;

import app.account.AccountRegistry;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class PreferenceStoreFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<AccountRegistry> preferencesProvider;

    public PreferenceStoreFactory(Provider<Context> contextProvider, Provider<AccountRegistry> preferencesProvider) {
        this.contextProvider = contextProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public Object get() {
        return new SharedPrefsCleaner(contextProvider.get(), preferencesProvider.get());
    }
}
