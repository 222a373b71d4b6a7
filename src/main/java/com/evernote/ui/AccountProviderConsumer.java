/*
 * Rx consumer that unpacks each account-changed event and forwards its account and its refresh-UI
 * flag to the plugin.
 */
package com.evernote.ui;

import com.evernote.client.AppAccountChangedEvent;
import io.reactivex.functions.Consumer;

class AccountProviderConsumer implements Consumer {
    final AppAccountProviderPlugin plugin;

    AccountProviderConsumer(AppAccountProviderPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void accept(Object o) throws Exception {
        // Any item that is not an AppAccountChangedEvent throws ClassCastException here.
        AppAccountChangedEvent event = (AppAccountChangedEvent) o;
        plugin.onAccountChanged(event.getAccount(), event.shouldRefreshUi());
    }
}
