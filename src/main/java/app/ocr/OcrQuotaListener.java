/*
 * Receives either the OCR quota or a failure status.
 */
package app.ocr;

import com.obnevio.ocr.bean.OcrLimitResultBean;

public interface OcrQuotaListener {
    void onQuotaLoaded(OcrLimitResultBean bean);
    void onQuotaFailed(int status);
}
