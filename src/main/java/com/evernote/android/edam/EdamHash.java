package com.evernote.android.edam;

/**
 * Hashes as EDAMUtil makes them, under the names that the one-time password check uses.
 */
public final class EdamHash {

    private EdamHash() {
    }

    public static byte[] digest(String text) {
        return EDAMUtil.hashString(text);
    }

    public static String encode(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }
}
