/*
 * Singleton Dagger factory whose get() builds a new ListMoreClickListener on every call; only the
 * factory instance is shared.
 */
package com.evernote.util;

import dagger.internal.Factory;

public final class InstanceSupplier implements Factory {

    private static final InstanceSupplier INSTANCE = new InstanceSupplier();

    public static InstanceSupplier getInstance() {
        return INSTANCE;
    }


    @Override
    public Object get() {
        return new ListMoreClickListener();
    }
}
