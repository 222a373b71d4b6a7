package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.evernote.client.Account;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images behind content and file uris: their size alone, or a thumbnail of a given size,
 * turned upright, decoded no larger than needed.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    /** Width and height of the image (outWidth, outHeight) without decoding its pixels. */
    public static BitmapFactory.Options decodeBounds(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return options;
    }

    /**
     * The image scaled and centre-cropped to width x height. srcWidth and srcHeight, when known,
     * pick the sample size; rotation is in degrees. Null when the data is not an image.
     */
    public Bitmap loadThumbnail(Context context, Uri uri, int width, int height, int srcWidth, int srcHeight, int rotation) throws IOException {
        if (srcWidth <= 0 || srcHeight <= 0) {
            BitmapFactory.Options bounds = decodeBounds(context, uri);
            srcWidth = bounds.outWidth;
            srcHeight = bounds.outHeight;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.min(srcWidth / Math.max(1, width), srcHeight / Math.max(1, height)));
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        return bitmap == null ? null : fit(rotate(bitmap, rotation), width, height);
    }

    /** A frame of the video as a thumbnail of width x height; kind 2 asks for a full-size frame first. */
    public Bitmap loadVideoThumbnail(Account account, Context context, Uri uri, int kind, int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            Bitmap frame = retriever.getFrameAtTime();
            return frame == null ? null : fit(frame, width, height);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    private static InputStream open(Context context, Uri uri) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(String.valueOf(uri));
        }
        return in;
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static Bitmap fit(Bitmap bitmap, int width, int height) {
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
