package com.evernote.android.edam;

/**
 * The hex form of a stored hash, as EDAMUtil makes it.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static String toHashString(byte[] hash) {
        return EDAMUtil.bytesToHex(hash);
    }
}
