/*
 * Turns an app drawable into a PNG file in the temp directory and returns its URI, bytes, file
 * size and drawn size; it also turns byte arrays into hex text.
 */
package com.evernote.clipper;

import app.log.AppLogger;
import app.render.RenderBuilder;
import app.render.RenderResult;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;

import java.io.File;
import java.io.FileOutputStream;

public class ClipIllustrationUtils {

    protected static final AppLogger LOG = new AppLogger("ClipActivity", null);

    /**
     * Each byte becomes two lowercase hex digits, with negative bytes shown as their unsigned
     * value. For example, bytes 10 and -1 give 0aff, and an empty array gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /**
     * Renders a drawable resource to a PNG in the temp dir, named by the resource id, and hashes
     * the bytes read back. Any Throwable, including out-of-memory, is logged and yields null.
     */
    public static IllustrationResult createIllustration(Context context, int drawable) {
        IllustrationResult illustration;
        FileOutputStream fos = null;
        try {
            RenderBuilder renderBuilder = new RenderBuilder();
            renderBuilder.readFromResource(context.getResources(), drawable);
            RenderResult renderResult = renderBuilder.build();
            // The file is named by the drawable id, so rendering the same drawable again
            // overwrites the same file.
            File file = new File(Global.file().getTempDir(), drawable + ".png");
            fos = new FileOutputStream(file);
            RectF rectF = renderResult.getBounds();
            // The bitmap size uses the bounds converted by toPixelSize, while the result keeps the
            // raw bounds truncated to int.
            int width = NetworkUtils.toPixelSize(rectF.width());
            int height = NetworkUtils.toPixelSize(rectF.height());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The picture is drawn scaled to fill the whole bitmap.
            new Canvas(bitmap).drawPicture(renderResult.getPicture(), new Rect(0, 0, width, height));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // Flushed before the file is read back, so the returned bytes match what is on disk.
            // The size is the file length cast to int.
            fos.flush();
            byte[] data = FileUtils.readFile(file).getValue();
            illustration = new IllustrationResult(Uri.fromFile(file), data, (int) file.length(), (int) rectF.width(), (int) rectF.height());
            return illustration;
        } catch (Throwable t) {
            LOG.logError("error attaching illustration to draft", t);
            return null;
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch (Exception e2) {
                    // ignore
                }
            }
        }
    }

    /**
     * Plain holder with public mutable fields, filled once by createIllustration.
     */
    public static class IllustrationResult {
        public Uri uri;
        public byte[] data;
        public int size;
        public int width;
        public int height;

        public IllustrationResult(Uri uri, byte[] data, int size, int width, int height) {
            this.uri = uri;
            this.data = data;
            this.size = size;
            this.width = width;
            this.height = height;
        }
    }
}
