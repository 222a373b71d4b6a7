package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.evernote.client.Account;
import com.evernote.publicinterface.ProviderUris;

import java.util.LinkedHashMap;
import java.util.Map;

import app.context.EvernoteBroadcasts;

/**
 * An account's shortcuts, as its shortcuts table holds them, and whether they changed since the
 * last sync.
 */
public class ShortcutHost {

    /** A screen that shows shortcuts, told when they change. */
    public interface ActivityCallback {
        void onShortcutsChanged();
    }

    private final Account account;

    private ShortcutHost(Account account) {
        this.account = account;
    }

    public static ShortcutHost forAccount(Account account) {
        return new ShortcutHost(account);
    }

    /** The shortcuts in their order, keyed "type_identifier"; each value tells whether it is in a linked notebook. */
    public Map<String, Boolean> getShortcuts() {
        Map<String, Boolean> shortcuts = new LinkedHashMap<>();
        try (Cursor cursor = account.getNoteProvider().query(ProviderUris.Shortcuts.shortcutsUri,
                new String[]{"shortcut_type", "identifier", "linked_notebook_guid"}, null, null, "shortcut_order")) {
            while (cursor != null && cursor.moveToNext()) {
                shortcuts.put(cursor.getString(0) + "_" + cursor.getString(1), cursor.getString(2) != null);
            }
        }
        return shortcuts;
    }

    private SharedPreferences prefs() {
        return account.getPreferenceHelper().getPreferences();
    }

    /** The shortcuts changed here, so the next sync sends them. */
    public void setDirty(boolean dirty) {
        prefs().edit().putBoolean("SHORTCUTS_DIRTY", dirty).apply();
    }


    /** The shortcuts changed; here, when changedHere is set, so the next sync sends them. */
    public void notifyChanged(boolean changedHere) {
        if (changedHere) {
            setDirty(true);
        }
    }

    /**
     * The shortcuts are read from the table on each call, so only a forced reload has work: the
     * next sync fetches them from the server.
     */
    public void reload(boolean force) {
        if (force) {
            setSyncNeeded(true);
        }
    }

    /** The shortcuts on the server changed, so the next sync fetches them. */
    public void setSyncNeeded(boolean needed) {
        prefs().edit().putBoolean("SHORTCUTS_SYNC_NEEDED", needed).apply();
    }

    public static void notifyShortcutsChanged(Context context, String source) {
        EvernoteBroadcasts.sendEvernoteBroadcast(context, new Intent("com.obnevio.action.SHORTCUTS_UPDATED").putExtra("source", source));
    }
}
