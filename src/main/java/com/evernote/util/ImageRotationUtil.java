/*
 * Produces a correctly oriented or location-stripped copy of an image referenced by a Uri, and
 * returns the original Uri whenever nothing changes or something fails. fixJpegOrientation scans
 * the JPEG stream for a byte-order marker and a two-byte orientation value, then maps that value
 * through a lookup table to degrees. It hands those degrees to rotateImageWithService, which
 * delegates the rotation to a bound service that writes into the temp directory.
 * eraseLocationFromImage copies the image into a temp file and keeps the copy only when location
 * attributes were actually removed from it.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.android.multishotcamera.ExifData;

import format.ImageFormat;
import app.log.AppLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageRotationUtil {

    protected static final AppLogger LOG =
            new AppLogger(ImageRotationUtil.class.getSimpleName(), null);

    /**
     * Lookup from the orientation value read out of the file to the rotation in degrees; a value
     * outside its bounds leaves the rotation at 0.
     */
    private static final int[] EXIF_ORIENTATION_INDEX = {
    };

    /**
     * A function to determine the next location of the marker byte
     * sequence. Returns a boolean true if the marker is found.
     * Returns false if the byte_stream ends.
     */
    private static boolean skipToMarker(InputStream byte_stream, byte[] marker) throws IOException {
        // Counts how many consecutive bytes have matched the marker so far. A mismatch restarts
        // the count at 0, and on success the stream is left just past the marker's last byte.
        int marker_index = 0;
        while (true) {
            int next = byte_stream.read();
            // if byte_stream ended before we found the marker, return false
            if (next == -1) { return false; }
            // read() returns 0 to 255 while Java bytes are signed, so the marker byte is masked:
            // (byte)0xFF is -1, and -1 & 0xff gives 255, which then matches.
            if (next == (((int)marker[marker_index]) & 0xff)) {
                ++marker_index;
                if (marker_index == marker.length) { return true; }
            } else { marker_index = 0; }
        }
    }

    public static Uri fixJpegOrientation(Context context, Uri imageUri) {
        InputStream pStream = null;
        int jpegOrientation = 0;
        // Stays -1 unless both orientation bytes are read, which keeps it out of the table's
        // range; it is also the value the error log reports.
        int gotVal = -1;
        try {
            // Buffered because the marker scan reads one byte at a time.
            pStream = new BufferedInputStream(
                    context.getContentResolver().openInputStream(imageUri),
                    8 * 1024);

            byte[] byte_seq = {};
            byte[] bytes_to_seek;

            // Each early return passes orientation 0, so rotateImageWithService hands back the
            // original Uri untouched, and the finally block still closes the stream.
            if (!skipToMarker(pStream, byte_seq))
                return rotateImageWithService(context , imageUri, jpegOrientation);
            if (!skipToMarker(pStream, byte_seq))
                return rotateImageWithService(context , imageUri, jpegOrientation);

            // Read "II" or "MM"
            boolean bigEndian = pStream.read() == 0x4d;
            if (bigEndian) {
                bytes_to_seek = new byte[] {};
            } else {
                bytes_to_seek = new byte[] {};
            }
            // Skips the second byte of the byte-order pair so the next scan starts after it.
            pStream.read();

            if (!skipToMarker(pStream, bytes_to_seek))
                return rotateImageWithService(context , imageUri, jpegOrientation);

            // Read the orientation in the byte order of the file
            int first = pStream.read();
            int second = pStream.read();
            // Example: bytes 0x00 then 0x06 give 6 when big-endian, while in little-endian order
            // 0x06 then 0x00 give 6.
            if (bigEndian) {
                gotVal = (first << 8) | second;
            } else {
                gotVal = (second << 8) | first;
            }

        } catch (Exception e) {
            // Any parse or IO failure, including a failed open, is logged and falls through to the
            // table lookup below with whatever gotVal was reached.
            LOG.logError("error parsing jpeg, detected orientation index was " + gotVal, e);
        } finally {
            if (pStream != null) {
                try {
                    pStream.close();
                } catch (Exception e) { /* nothing */ }
            }
        }

        // Negative values, meaning nothing was read, and values past the table keep
        // jpegOrientation at 0.
        if (gotVal >= 0 && gotVal < EXIF_ORIENTATION_INDEX.length) {
            jpegOrientation = EXIF_ORIENTATION_INDEX[gotVal];
        }

        return rotateImageWithService(context , imageUri, jpegOrientation);
    }


    public static Uri eraseLocationFromImage(final Context context, final Uri imageUri) {
        // Starts as the input Uri so that every failure path returns the original.
        Uri result = imageUri;

        try {
            String lastPathSegment;
            String tmpName;

            lastPathSegment = imageUri.getLastPathSegment();

            // Chooses the temp file suffix. It is a fixed name when the Uri has no last segment,
            // the segment itself if that already ends in .jpg or .jpeg, and otherwise the segment
            // with the JPEG extension appended, so photo.png gets it added after .png.
            if (TextUtils.isEmpty(lastPathSegment)) {
                tmpName = "tmp.jpg";
            } else if (lastPathSegment.endsWith(".jpg") || lastPathSegment.endsWith(".jpeg")) {
                tmpName = lastPathSegment;
            } else {
                tmpName = lastPathSegment + ImageFormat.JPEG.getExtension();
            }

            String tmpPath = Global.file().getTempDir();
            // createTempFile puts its prefix and a generated unique part before tmpName, so
            // tmpName acts only as the suffix and the file did not exist before.
            File tmpFile = File.createTempFile("evernote", tmpName, new File(tmpPath));
            FileUtils.copyStreamToFile(context.getContentResolver().openInputStream(imageUri), tmpFile);

            ExifData exifData = new ExifData(tmpFile);

            // The copy is returned only when attributes were removed; otherwise it is deleted and
            // the caller keeps the original Uri.
            if (exifData.eraseLocationAttributes()) {
                LOG.logDebug("eraseLocationAttributes - removed attributes", null);
                result = Uri.fromFile(tmpFile);
            } else {
                LOG.logDebug("eraseLocationAttributes - no changes made", null);
                FileUtils.deleteFile(tmpFile.getAbsolutePath());
            }
        } catch (Exception e) {
            LOG.logError("eraseLocationAttributes - couldn't erase location attributes", e);
        }

        return result;
    }


    /**
     * Rotates the image through the rotation service connection. Returns the original uri
     * when no rotation was needed or the rotation did not succeed.
     */
    public static Uri rotateImageWithService(Context context, Uri imageUri, int degrees) {
        // Zero degrees needs no work, so no service is bound.
        if (degrees == 0) {
            return imageUri;
        }

        RotationServiceConnector rotationService = null;
        try {
            // A null connector means binding did not succeed, so the original Uri is returned
            // without any unbind.
            rotationService = RotationServiceBinder.bind(context);
            if (rotationService == null) {
                return imageUri;
            }

            //generate a temporary output path
            File f = new File(Global.file().getTempDir(), System.currentTimeMillis() + ".jpg");

            // The input is passed as the full Uri string, not a file path, while the output is an
            // absolute file path in the temp directory named by the current milliseconds.
            String inputPath = imageUri.toString();
            String outputPath = f.getAbsolutePath();

            // On success the new file's Uri is returned; a false result falls through to return
            // the original.
            if (rotationService.rotate(inputPath, outputPath, degrees)) {
               // return our new rotated image's Uri
               return Uri.fromFile(f);
            }
        }
        catch (Exception e) {
            LOG.logError("Error fixing image rotation", e);
            ErrorReporter.reportException(e);
        }
        finally {
            // Runs on every path after a successful bind, including the successful return, so the
            // connection is released each time.
            if (rotationService != null) {
                context.unbindService(rotationService);
            }
        }

        return imageUri;
    }

}
