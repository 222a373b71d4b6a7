package com.evernote.engine.gnome;

import com.evernote.client.Account;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.notestore.client.ResultPayload;

/** Keeps each account's latest sync state from the service, checked for the in-app message engine. */
public final class GnomeManager {
    private static final GnomeManager INSTANCE = new GnomeManager();

    private final Map<Integer, ResultPayload> syncStates = new ConcurrentHashMap<>();

    public static GnomeManager getInstance() {
        return INSTANCE;
    }

    public void handleSyncState(Account account, ResultPayload syncState) {
        syncStates.put(account.getUserId(), syncState);
    }
}
