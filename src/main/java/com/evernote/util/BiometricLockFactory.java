/*
 * Dagger factory that builds a new FeatureAvailability on every get call, with no caching. It
 * pulls a Context and AppSettings from their providers for the constructor, then fills in the
 * biometrics authenticator from the third provider.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

import dagger.internal.Factory;
import javax.inject.Provider;
import com.evernote.client.AppSettings;

public final class BiometricLockFactory
implements Factory
{
    private final Provider<Context> contextProvider;
    private final Provider<AppSettings> settingsProvider;
    private final Provider<BiometricsAuthenticator> biometricsProvider;

    public BiometricLockFactory(Provider<Context> contextProvider, Provider<AppSettings> settingsProvider, Provider<BiometricsAuthenticator> biometricsProvider) {
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.biometricsProvider = biometricsProvider;
    }

    @Override
    public Object get() {
        Context context = this.contextProvider.get();
        AppSettings settings = this.settingsProvider.get();
        FeatureAvailability instance = new FeatureAvailability(context,settings);
        // The authenticator is assigned after construction, so the FeatureAvailability constructor
        // runs without it.
        instance.biometrics = this.biometricsProvider.get();
        return instance;
    }
}
