package com.evernote.android.multishotcamera;

import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * The EXIF attributes of a JPEG file.
 */
public class ExifData {

    private static final String[] LOCATION_TAGS = {
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_PROCESSING_METHOD};

    private final ExifInterface exif;

    public ExifData(File file) throws IOException {
        exif = new ExifInterface(file.getAbsolutePath());
    }

    /** Removes the location tags and saves the file; false when there were none. */
    public boolean eraseLocationAttributes() throws IOException {
        boolean changed = false;
        for (String tag : LOCATION_TAGS) {
            if (exif.getAttribute(tag) != null) {
                exif.setAttribute(tag, null);
                changed = true;
            }
        }
        if (changed) {
            exif.saveAttributes();
        }
        return changed;
    }
}
