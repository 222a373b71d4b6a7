package com.evernote.client;

import android.content.Context;

import app.account.AccountStore;
import app.config.AppConfig;
import com.evernote.client.tracker.EventTracker;
import com.evernote.messaging.MessagingManager;
import com.evernote.util.AppUtils;
import com.evernote.util.StoragePaths2;

/**
 * Each call to get() reads every provider once and builds a new AccountManager, so the result is
 * not shared between calls.
 */
public final class SessionFactoryProvider implements ij.b_2 {
    private final jk.a_2<Context> contextProvider;
    private final jk.a_2<MessagingManager> messagingProvider;
    private final jk.a_2<AppConfig> configProvider;
    private final jk.a_2<AccountStore> accountStoreProvider;
    private final jk.a_2<Tracker> trackerProvider;
    private final jk.a_2<StoragePaths2> storagePathsProvider;
    private final jk.a_2<AppUtils> utilProvider;

    public SessionFactoryProvider(jk.a_2<Context> contextProvider, jk.a_2<MessagingManager> messagingProvider,
            jk.a_2<AppConfig> configProvider, jk.a_2<AccountStore> accountStoreProvider,
            jk.a_2<Tracker> trackerProvider, jk.a_2<StoragePaths2> storagePathsProvider,
            jk.a_2<AppUtils> utilProvider) {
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
        jk.a_2<Context> contextProvider = this.contextProvider;
        jk.a_2<MessagingManager> messagingProvider = this.messagingProvider;
        jk.a_2<AppConfig> configProvider = this.configProvider;
        jk.a_2<AccountStore> accountStoreProvider = this.accountStoreProvider;
        jk.a_2<Tracker> trackerProvider = this.trackerProvider;
        jk.a_2<StoragePaths2> storagePathsProvider = this.storagePathsProvider;
        jk.a_2<AppUtils> utilProvider = this.utilProvider;
        // The argument order must match the AccountManager constructor. Providers are read left to
        // right.
        return new AccountManager(contextProvider.get(), messagingProvider.get(), configProvider.get(),
                accountStoreProvider.get(), trackerProvider.get(), storagePathsProvider.get(), utilProvider.get());
    }
}
