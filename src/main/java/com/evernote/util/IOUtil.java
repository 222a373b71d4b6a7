package com.evernote.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads text whole.
 */
public final class IOUtil {

    private IOUtil() {
    }

    public static StringBuilder readFully(Reader reader) throws IOException {
        return readAsset(reader, null, 0);
    }

    /**
     * Reads an asset's text and closes the reader; sizeHint, when above 0, is the expected length.
     */
    public static StringBuilder readAsset(Reader reader, String name, int sizeHint) throws IOException {
        StringBuilder text = new StringBuilder(sizeHint > 0 ? sizeHint : 4096);
        char[] buffer = new char[4096];
        try {
            int count;
            while ((count = reader.read(buffer)) != -1) {
                text.append(buffer, 0, count);
            }
        } catch (IOException e) {
            throw name == null ? e : new IOException("can't read " + name, e);
        } finally {
            reader.close();
        }
        return text;
    }
}
