package com.evernote.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON object key by key, without the checked exceptions of JSONObject.
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    /** An object of one key. */
    public static JSONObject of(String key, Object value) {
        return create().put(key, value).build();
    }

    public JsonBuilder put(String key, Object value) {
        try {
            json.put(key, value instanceof JsonBuilder ? ((JsonBuilder) value).build() : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
