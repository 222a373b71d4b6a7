package com.evernote.util;

import android.content.SharedPreferences;

import com.evernote.AppPreferences;

/** Where a PrefStore keeps its values: the app's global preferences. */
public class PrefStoreBackend {

    SharedPreferences preferences() {
        return AppPreferences.getGlobalPrefs();
    }
}
