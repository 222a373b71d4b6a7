package ocrnote;

import com.obnevio.ocr.bean.OcrImage;

import java.util.ArrayList;
import java.util.List;

/**
 * What a recognizer reports back to the OCR flow: results to hand on, error codes to show, and the
 * end of the wait.
 */
public interface OcrHandler {

    void returnOcrImages(ArrayList<OcrImage> ocrImages);

    void handleQuotaResult(int errorCode, List<String> imgs, boolean single);

    void cancelProgress();
}
