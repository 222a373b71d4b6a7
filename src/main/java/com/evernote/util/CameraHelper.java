package com.evernote.util;

import java.io.File;

import com.evernote.Evernote;

/**
 * Readies the camera capture before the multishot camera opens: an empty folder for its shots.
 */
public class CameraHelper {

    public static File prepare() {
        File dir = new File(Evernote.getAppContext().getCacheDir(), "capture");
        FileUtils.deleteOlderThan(dir, 0, false);
        dir.mkdirs();
        return dir;
    }
}
