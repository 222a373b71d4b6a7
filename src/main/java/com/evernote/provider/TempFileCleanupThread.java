package com.evernote.provider;

import com.evernote.util.Global;

import java.io.File;

/**
 * Started by the version 82 upgrade step: removes the temporary files that older versions left in
 * the temp directory, and the directory itself.
 */
class TempFileCleanupThread extends Thread {
    TempFileCleanupThread(DatabaseHelper helper) {
        super("TempFileCleanupThread");
    }

    @Override
    public void run() {
        try {
            delete(new File(Global.file().getTempDir()));
        } catch (Exception e) {
            DatabaseHelper.LOG.logError("... failed to delete temporary files in unsaved notes path", e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
