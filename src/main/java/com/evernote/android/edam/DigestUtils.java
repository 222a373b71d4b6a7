package com.evernote.android.edam;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hashes as EDAMUtil makes them, under the names that sharing's request signing uses.
 */
public final class DigestUtils {

    private DigestUtils() {
    }

    public static byte[] digest(String text) {
        return EDAMUtil.hashString(text);
    }

    public static byte[] digestStream(InputStream in) throws IOException {
        return EDAMUtil.md5FromStream(in);
    }

    public static String toHex(byte[] bytes) {
        return EDAMUtil.bytesToHex(bytes);
    }
}
