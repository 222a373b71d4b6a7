/*
 * Dagger factory kept as one shared instance; each get() builds a new StoragePaths, so path caches
 * belong to each instance and are not shared.
 */
package com.evernote.util;

import dagger.internal.Factory;

public final class StoragePathsFactory implements Factory<StoragePaths> {
    private static final StoragePathsFactory INSTANCE = new StoragePathsFactory();

    public static StoragePathsFactory getInstance() {
        return INSTANCE;
    }

    @Override // dagger.internal.Factory
    public StoragePaths get() {
        return new StoragePaths();
    }
}
