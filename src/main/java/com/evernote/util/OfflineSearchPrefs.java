package com.evernote.util;

import java.util.Collections;
import java.util.List;

/** The preference keys that offline search sets up when it is switched on. */
public final class OfflineSearchPrefs {

    public static final List<String> INITIAL_KEYS = Collections.singletonList("ENABLE_OFFLINE_SEARCH");

    private OfflineSearchPrefs() {
    }
}
