package com.evernote.ui.helper;

import com.evernote.util.Global;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files in the app's temp directory, where downloads are written before they are moved
 * into place.
 */
public final class TempFileHelper {
    private TempFileHelper() {
    }

    public static File createTempFile() throws IOException {
        File dir = new File(Global.file().getTempDir());
        dir.mkdirs();
        return File.createTempFile("download", ".tmp", dir);
    }
}
