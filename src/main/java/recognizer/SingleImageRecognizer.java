package recognizer;

import app.ocr.OcrManager;
import app.ocr.OcrResultListener;

import com.obnevio.ocr.bean.OcrImage;

import java.util.ArrayList;
import java.util.Collections;

import ocrnote.OcrHandler;

/**
 * Recognizes one image without the list screen: a recognised image (with text or none found)
 * goes back to the handler as the result, and any failure goes to its error handling with the
 * request's status.
 */
public class SingleImageRecognizer implements OcrResultListener {

    private final OcrHandler handler;
    private final OcrManager manager;

    public SingleImageRecognizer(OcrHandler handler) {
        this.handler = handler;
        this.manager = new OcrManager(this);
    }

    public void recognize(String imagePath) {
        manager.recognizeOne(imagePath);
    }

    @Override
    public void onImageLoaded(OcrImage image) {
    }

    @Override
    public void onRecognizeResult(int status, String path, OcrImage image) {
        manager.release();
        handler.cancelProgress();
        if (image != null && (image.getType() == 1 || image.getType() == 3)) {
            ArrayList<OcrImage> images = new ArrayList<>();
            images.add(image);
            handler.returnOcrImages(images);
        } else {
            handler.handleQuotaResult(status, new ArrayList<>(Collections.singletonList(path)), true);
        }
    }
}
