package com.evernote.util;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named values for the editor's JavaScript side, written out as a JSON object.
 */
public class PropertyBag {
    private final JSONObject json = new JSONObject();

    public static PropertyBag create() {
        return new PropertyBag();
    }

    public static PropertyBag of(String key, @Nullable Object value) {
        return create().put(key, value);
    }

    /** Sets the value; null removes the name. */
    public PropertyBag put(String key, @Nullable Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON value for " + key + ": " + value, e);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
