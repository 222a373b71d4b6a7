/*
 * Factory whose shared instance returns a new Random from every get() call, so callers never share
 * generator state.
 */
package com.evernote.util;

import java.util.Random;

public final class RandomProvider implements dagger.internal.Factory {

    private static final RandomProvider instance = new RandomProvider();

    public static RandomProvider getInstance() {
        return instance;
    }

    @Override
    public Object get() {
        return new Random();
    }
}
