package com.evernote.thrift;

/** Comparisons the generated structs share. */
public final class TBaseHelper {

    private TBaseHelper() {
    }

    /** Compares two byte arrays by length first, then byte by byte. */
    public static int compareTo(byte[] a, byte[] b) {
        if (a.length != b.length) {
            return Integer.compare(a.length, b.length);
        }
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return Byte.compare(a[i], b[i]);
            }
        }
        return 0;
    }
}
