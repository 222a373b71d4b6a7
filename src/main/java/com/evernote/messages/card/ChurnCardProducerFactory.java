/*
 * Builds a new ChurnCardProducer on each get() call from the account, card manager, app settings
 * and tracker that the four injected providers return at that moment.
 */
package com.evernote.messages.card;

import com.evernote.AppPrefs;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardManager;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class ChurnCardProducerFactory implements Factory {
    private final Provider<Account> accountProvider;
    private final Provider<CardManager> cardManagerProvider;
    private final Provider<AppPrefs.AppSettings> appSettingsProvider;
    private final Provider<Tracker> trackerProvider;

    public ChurnCardProducerFactory(Provider<Account> accountProvider, Provider<CardManager> cardManagerProvider, Provider<AppPrefs.AppSettings> appSettingsProvider, Provider<Tracker> trackerProvider) {
        this.accountProvider = accountProvider;
        this.cardManagerProvider = cardManagerProvider;
        this.appSettingsProvider = appSettingsProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public Object get() {
        // The providers are queried here at request time rather than in the constructor, so each
        // producer receives whatever the providers hand out when get() runs.
        return new ChurnCardProducer(this.accountProvider.get(), this.cardManagerProvider.get(), this.appSettingsProvider.get(), this.trackerProvider.get());
    }
}
