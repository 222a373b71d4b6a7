/*
 * Reads a stream whole into memory and closes streams without letting a failed close throw.
 */
package com.evernote.android.multishotcamera.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading and closing streams.
 */
public final class IoUtil {

    private IoUtil() {
    }

    /** Closes quietly; null is allowed. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            // A failing close is swallowed, so the caller cannot tell that it happened.
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 only at the end of the stream, and each pass copies just the bytes
            // read, e.g. 100 of the 8192 on a last short chunk.
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed whether reading succeeded or threw, and a close error never
            // hides the read's exception.
            close(in);
        }
    }
}
