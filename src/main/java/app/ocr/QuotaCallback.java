/*
 * Parses the quota reply into an OcrLimitResultBean and passes it to the listener. A non-200 HTTP
 * status, a non-200 envelope code, missing content or any exception while parsing all end in
 * onQuotaFailed. The recognizer argument is not kept.
 */
package app.ocr;

import app.http.callback.ResponseCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.bean.OcrResult;

import java.lang.reflect.Type;

// 解析OCR限额结果并回调给监听者
class QuotaCallback extends ResponseCallback {
    final OcrQuotaListener listener;
    QuotaCallback(OcrRecognizer recognizer, OcrQuotaListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(int status, String body) {
        androidx.appcompat.view.a_2.logDebugWithValue("getQuotaSuccess response=", body, OcrRecognizer.log, null);
        try {
            if (status != 200) {
                listener.onQuotaFailed(status);
                return;
            }

            Type type1 = new TypeToken<OcrResult<OcrLimitResultBean>>() {
            }.getType();
            OcrResult<OcrLimitResultBean> result = new Gson().fromJson(body,type1);
            // If Gson returns null for an empty body, getCode throws and the catch reports the
            // HTTP status.
            if (result.getCode() != 200 || result.getContent() == null) {
                // Passes the envelope code rather than the HTTP status; an HTTP 200 reply whose
                // code is 500 reports 500.
                listener.onQuotaFailed(result.getCode());
                return;
            }
            listener.onQuotaLoaded(result.getContent());
        } catch (Exception e) {
            e.printStackTrace();

            listener.onQuotaFailed(status);
        }
    }

    @Override
    public void onFailure(int status, String error) {
        OcrRecognizer.log.logDebug(Thread.currentThread().getName() + "onFailure ;error=" + error,null);
        // Reports the HTTP status only; the error text is logged and not passed on.
        listener.onQuotaFailed(status);
    }
}
