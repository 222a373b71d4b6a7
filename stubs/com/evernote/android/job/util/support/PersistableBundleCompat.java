// Stand-in for android-job (com.evernote.android.job.util.support): only the members this app calls.
package com.evernote.android.job.util.support;

import java.util.HashMap;
import java.util.Map;

/** The extras of a job request: a map of keys to values of the types put in. */
public final class PersistableBundleCompat {

    private final Map<String, Object> values;

    public PersistableBundleCompat() {
        values = new HashMap<>();
    }

    public PersistableBundleCompat(PersistableBundleCompat other) {
        values = new HashMap<>(other.values);
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void putIntArray(String key, int[] value) {
        values.put(key, value);
    }

    public int[] getIntArray(String key) {
        Object value = values.get(key);
        return value instanceof int[] ? (int[]) value : null;
    }

    public void putStringArray(String key, String[] value) {
        values.put(key, value);
    }

    public String[] getStringArray(String key) {
        Object value = values.get(key);
        return value instanceof String[] ? (String[]) value : null;
    }
}
