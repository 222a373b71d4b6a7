package com.evernote.util;

/**
 * Memory figures of the app's heap, in bytes, for diagnostics.
 */
public final class MemoryUtils {
    private MemoryUtils() {
    }

    public static long getFreeMemory() {
        Runtime runtime = Runtime.getRuntime();
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().maxMemory();
    }
}
