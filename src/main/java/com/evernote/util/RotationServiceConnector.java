package com.evernote.util;

import android.content.ServiceConnection;

/** A connection to a service that rotates an image file into another. */
public interface RotationServiceConnector extends ServiceConnection {
    boolean rotate(String inputPath, String outputPath, int degrees);
}
