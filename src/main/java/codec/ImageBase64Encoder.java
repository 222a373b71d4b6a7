package codec;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.evernote.Evernote;
import com.evernote.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an image file and gives its bytes as one line of Base64, as the OCR endpoint takes it. An image's path is a file's,
 * or a content address (the album's pictures), which opens through the content resolver.
 */
public final class ImageBase64Encoder {

    private ImageBase64Encoder() {
    }

    public static String encodeFile(String filePath) throws IOException {
        try (InputStream in = Evernote.getAppContext().getContentResolver().openInputStream(uriOf(filePath))) {
            return Base64.encodeToString(FileUtils.readBytes(in), Base64.NO_WRAP);
        }
    }

    /** Decodes the image at the path, as BitmapFactory.decodeFile does a file: null when it can't be read. */
    public static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = Evernote.getAppContext().getContentResolver().openInputStream(uriOf(path))) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    public static Uri uriOf(String path) {
        return path.startsWith(ContentResolver.SCHEME_CONTENT + ":") ? Uri.parse(path) : Uri.fromFile(new File(path));
    }
}
