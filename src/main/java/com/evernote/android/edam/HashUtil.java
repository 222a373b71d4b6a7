package com.evernote.android.edam;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hashes as EDAMUtil makes them, under the names that file checks and password resets use.
 */
public final class HashUtil {

    private HashUtil() {
    }

    public static byte[] digest(InputStream in) throws IOException {
        return EDAMUtil.md5FromStream(in);
    }

    public static byte[] digest(String text) {
        return EDAMUtil.hashString(text);
    }

    public static String encode(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }

    public static String toHexString(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }
}
