/*
 * Front for OCR work: it holds the result listener and an OcrRecognizer bound to itself, forwards
 * recognition requests to that recognizer, and relays each result through notifyResult to the
 * listener. loadImage builds an unrecognized image record and reports it at once. After release
 * the recognizer is null, so no recognition call may follow it.
 */
package app.ocr;

import android.text.TextUtils;

import app.network.timeout.ErrorLogger;

import com.obnevio.ocr.bean.OcrImage;

import java.util.List;
import java.util.Objects;

public class OcrManager {

    private OcrResultListener listener;

    private OcrRecognizer recognizer;

    public OcrManager(OcrResultListener listener) {
        this.listener = listener;
        recognizer = new OcrRecognizer(this);
    }

    public void loadImage(String imagePath) {
        OcrImage image = createImage(imagePath);
        if (image == null) {
            return;
        }
        listener.onImageLoaded(image);
    }

    public void release() {
        // A second release throws NullPointerException, because the first one sets the recognizer
        // to null.
        Objects.requireNonNull(recognizer);
        ErrorLogger.getInstance().cancelTag(OcrRecognizer.class);
        recognizer = null;
    }

    /**
     * Returns null for a null or empty path, and loadImage then reports nothing.
     */
    public OcrImage createImage(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        OcrImage image = new OcrImage();
        image.setSelected(false);
        image.setImagePath(filePath);
        image.setText(null);
        image.setType(0);
        return image;
    }
    public void notifyResult(int status, String path, OcrImage image) {
        listener.onRecognizeResult(status, path, image);
    }

    public void recognizeAll(List<String> imageList) {
        recognizer.recognizeAll(imageList);
    }

    public void recognizeOne(String imagePath) {
        recognizer.recognizeOne(imagePath);
    }

    public void recognizeImage(OcrImage image) {
        recognizer.recognizeImage(image);
    }
}
