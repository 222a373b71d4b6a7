package com.evernote.android.edam;

/**
 * Hex forms of hashes, as EDAMUtil makes them.
 */
public final class HexUtil {

    private HexUtil() {
    }

    public static String encode(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }

    public static String toHex(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        return EDAMUtil.hexToBytes(hex);
    }
}
