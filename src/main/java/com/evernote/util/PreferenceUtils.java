package com.evernote.util;

import android.content.SharedPreferences;

import java.lang.reflect.Proxy;
import java.util.Collections;

/** Preferences helpers. */
public final class PreferenceUtils {
    /** Preferences that hold nothing: every read gives its default, and writes are dropped. */
    public static final SharedPreferences NO_OP_PREFERENCES = noOp(SharedPreferences.class);

    private PreferenceUtils() {
    }

    private static <T> T noOp(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "edit":
                    return noOp(SharedPreferences.Editor.class);
                case "getAll":
                    return Collections.emptyMap();
                case "contains":
                    return false;
                case "commit":
                    return true;
                default:
                    if (method.getName().startsWith("get")) {
                        return args[1];
                    }
                    // An editor's put, remove and clear hand the editor back; apply and the
                    // listener calls return nothing.
                    return method.getReturnType() == SharedPreferences.Editor.class ? proxy : null;
            }
        }));
    }
}
