package com.evernote.android.edam;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The service's hashes: the MD5 digest of a note's content or a resource's data, and its lower-case
 * hex form.
 */
public final class EDAMUtil {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private EDAMUtil() {
    }

    private static MessageDigest md5Digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] md5(byte[] data) {
        return md5Digest().digest(data);
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] md5FromStream(InputStream in) throws IOException {
        MessageDigest digest = md5Digest();
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            for (int read; (read = stream.read(buffer)) != -1; ) {
                digest.update(buffer, 0, read);
            }
        }
        return digest.digest();
    }

    public static byte[] hash(InputStream in) throws IOException {
        return md5FromStream(in);
    }

    public static byte[] hash(byte[] data) {
        return md5(data);
    }

    public static byte[] hashBytes(byte[] data) {
        return md5(data);
    }

    /** The digest of the text's UTF-8 bytes. */
    public static byte[] hashString(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    /** The bytes of a hex string such as "0aff"; either case is read. */
    public static byte[] hexToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
