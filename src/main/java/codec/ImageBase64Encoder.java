package codec;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Reads an image file and gives its bytes as one line of Base64, as the OCR endpoint takes it. */
public final class ImageBase64Encoder {

    private ImageBase64Encoder() {
    }

    public static String encodeFile(String filePath) throws IOException {
        return Base64.encodeToString(Files.readAllBytes(new File(filePath).toPath()), Base64.NO_WRAP);
    }
}
