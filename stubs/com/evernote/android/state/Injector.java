// Stand-in for android-state (com.evernote.android.state): only the members this app uses.
package com.evernote.android.state;

import android.os.Bundle;

/** Base of the generated $$StateSaver classes. */
public abstract class Injector {

    /** Saves the @State fields of a target into a Bundle and restores them from it. */
    public abstract static class Object<T> extends Injector {
        public abstract void save(T target, Bundle state);

        public abstract void restore(T target, Bundle state);
    }
}
