/*
 * Dagger factory singleton, reached through create, whose get always returns the shared
 * PreferencesModule.DEFAULT value.
 */
package com.evernote.preferences;

import dagger.internal.Factory;

public final class ConstantPreferencesFactory implements Factory {
    private static final ConstantPreferencesFactory INSTANCE = new ConstantPreferencesFactory();

    public static ConstantPreferencesFactory create() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return PreferencesModule.DEFAULT;
    }
}
