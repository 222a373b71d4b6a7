package com.evernote.messages.card;

import com.evernote.AppPrefs;
import com.evernote.client.Account;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardManager;

/**
 * Keeps one provider per ChurnCardProducer constructor argument. Each get() call builds a new
 * producer from the values the providers return at that moment.
 */
public final class ChurnCardProducerFactory implements ij.b_2 {
    private final jk.a_2<Account> accountProvider;
    private final jk.a_2<CardManager> cardManagerProvider;
    private final jk.a_2<AppPrefs.AppSettings> appSettingsProvider;
    private final jk.a_2<Tracker> trackerProvider;

    public ChurnCardProducerFactory(jk.a_2<Account> accountProvider, jk.a_2<CardManager> cardManagerProvider, jk.a_2<AppPrefs.AppSettings> appSettingsProvider, jk.a_2<Tracker> trackerProvider) {
        this.accountProvider = accountProvider;
        this.cardManagerProvider = cardManagerProvider;
        this.appSettingsProvider = appSettingsProvider;
        this.trackerProvider = trackerProvider;
    }

    @Override
    public Object get() {
        return new ChurnCardProducer(this.accountProvider.get(), this.cardManagerProvider.get(), this.appSettingsProvider.get(), this.trackerProvider.get());
    }
}
