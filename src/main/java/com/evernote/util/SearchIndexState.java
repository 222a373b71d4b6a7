package com.evernote.util;

import com.evernote.AppPreferences;
import com.evernote.Evernote;

/**
 * Whether offline search, and with it the indexing of downloaded notes, is switched on.
 */
public final class SearchIndexState {
    private SearchIndexState() {
    }

    public static boolean isEnabled() {
        return AppPreferences.getPreferences(Evernote.getAppContext()).getBoolean("ENABLE_OFFLINE_SEARCH", false);
    }
}
