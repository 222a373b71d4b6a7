package com.evernote.android.edam;

/**
 * Hashes as EDAMUtil makes them, under the names that sign-up's request signing uses.
 */
public final class EdamUtils {

    private EdamUtils() {
    }

    public static byte[] hash(String text) {
        return EDAMUtil.hashString(text);
    }

    public static String encode(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }
}
