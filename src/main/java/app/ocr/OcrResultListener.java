/*
 * Receives each newly loaded image and each recognition result.
 */
package app.ocr;

import com.obnevio.ocr.bean.OcrImage;

public interface OcrResultListener {
    void onImageLoaded(OcrImage image);
    void onRecognizeResult(int status, String path, OcrImage imageResponse);
}
