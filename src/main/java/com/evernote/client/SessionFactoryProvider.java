/*
 * Dagger factory for an account manager. It holds seven providers and, on every get, reads each
 * provider once and passes the values to a new AccountManager. Nothing is cached here, so each get
 * returns a distinct instance. The constructor stores the providers in the order the manager's
 * constructor takes its arguments.
 */
package com.evernote.client;

import android.content.Context;

import app.account.AccountStore;
import app.config.AppConfig;
import com.evernote.client.tracker.EventTracker;
import com.evernote.messaging.MessagingManager;
import com.evernote.util.AppUtils;
import com.evernote.util.StoragePathResolver;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SessionFactoryProvider implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<MessagingManager> messagingProvider;
    private final Provider<AppConfig> configProvider;
    private final Provider<AccountStore> accountStoreProvider;
    private final Provider<Tracker> trackerProvider;
    private final Provider<StoragePathResolver> storagePathsProvider;
    private final Provider<AppUtils> utilProvider;

    public SessionFactoryProvider(Provider<Context> contextProvider, Provider<MessagingManager> messagingProvider,
            Provider<AppConfig> configProvider, Provider<AccountStore> accountStoreProvider,
            Provider<Tracker> trackerProvider, Provider<StoragePathResolver> storagePathsProvider,
            Provider<AppUtils> utilProvider) {
        this.contextProvider = contextProvider;
        this.messagingProvider = messagingProvider;
        this.configProvider = configProvider;
        this.accountStoreProvider = accountStoreProvider;
        this.trackerProvider = trackerProvider;
        this.storagePathsProvider = storagePathsProvider;
        this.utilProvider = utilProvider;
    }

    @Override
    public Object get() {
        Provider<Context> contextProvider = this.contextProvider;
        Provider<MessagingManager> messagingProvider = this.messagingProvider;
        Provider<AppConfig> configProvider = this.configProvider;
        Provider<AccountStore> accountStoreProvider = this.accountStoreProvider;
        Provider<Tracker> trackerProvider = this.trackerProvider;
        Provider<StoragePathResolver> storagePathsProvider = this.storagePathsProvider;
        Provider<AppUtils> utilProvider = this.utilProvider;
        // The argument order must match the AccountManager constructor exactly. Types that are the
        // same would compile even if swapped, so the order has to be checked by hand.
        return new AccountManager(contextProvider.get(), messagingProvider.get(), configProvider.get(),
                accountStoreProvider.get(), trackerProvider.get(), storagePathsProvider.get(), utilProvider.get());
    }
}
