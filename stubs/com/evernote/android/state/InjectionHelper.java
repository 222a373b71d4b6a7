// Stand-in for android-state (com.evernote.android.state): only the members this app uses.
package com.evernote.android.state;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * What a generated $$StateSaver writes and reads through: each key is put under the saver's base
 * key, so the fields of different classes don't clash in one Bundle.
 */
public class InjectionHelper {

    private final String baseKey;

    /** The bundlers are those of the target's fields that have one; this app's savers give none. */
    public InjectionHelper(String baseKey, Map<String, Bundler<?>> bundlers) {
        this.baseKey = baseKey;
    }

    private String key(String field) {
        return baseKey + field;
    }

    public boolean getBoolean(Bundle state, String key) {
        return state.getBoolean(key(key));
    }

    public void putBoolean(Bundle state, String key, boolean value) {
        state.putBoolean(key(key), value);
    }

    public Boolean getBoxedBoolean(Bundle state, String key) {
        return state.containsKey(key(key)) ? state.getBoolean(key(key)) : null;
    }

    public void putBoxedBoolean(Bundle state, String key, Boolean value) {
        if (value != null) {
            state.putBoolean(key(key), value);
        }
    }

    public int getInt(Bundle state, String key) {
        return state.getInt(key(key));
    }

    public void putInt(Bundle state, String key, int value) {
        state.putInt(key(key), value);
    }

    public String getString(Bundle state, String key) {
        return state.getString(key(key));
    }

    public void putString(Bundle state, String key, String value) {
        state.putString(key(key), value);
    }

    public <T extends Parcelable> T getParcelable(Bundle state, String key) {
        return state.getParcelable(key(key));
    }

    public void putParcelable(Bundle state, String key, Parcelable value) {
        state.putParcelable(key(key), value);
    }

    public ArrayList<String> getStringArrayList(Bundle state, String key) {
        return state.getStringArrayList(key(key));
    }

    public void putStringArrayList(Bundle state, String key, ArrayList<String> value) {
        state.putStringArrayList(key(key), value);
    }
}
