// Stand-in for android-state (com.evernote.android.state): only the members this app uses.
package com.evernote.android.state;

import android.os.Bundle;

/** Writes a value of a type that a Bundle does not hold, and reads it back. */
public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
