package com.evernote.util;

import java.util.Map;

/** Text forms of maps for the logs. */
public final class MapUtils {
    private MapUtils() {
    }

    /** "null" for no map, else its entries as "{key=value, ...}". */
    public static String describe(Map<?, ?> map) {
        return map == null ? "null" : String.valueOf(map);
    }
}
