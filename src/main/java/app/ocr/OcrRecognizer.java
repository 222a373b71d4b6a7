/*
 * Sends images one at a time to the account's OCR service as base64 JSON and turns each reply into
 * an OcrImage reported through OcrManager.notifyResult. For a list, every outcome (reply, failure
 * or local error) calls processNext, so the requests run one after another and the next starts
 * only after the previous result is reported. Image types set here are 1 for text found, 2 for
 * failure and 3 for no words. A single OcrImage is recognized again without a list and keeps its
 * selection and thumbnail. fetchQuota requests the remaining quota and parses the reply through
 * QuotaCallback.
 */
package app.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import app.http.callback.ResponseCallback;
import app.log.AppLogger;
import app.network.timeout.ErrorLogger;
import request.PostRequest;

import codec.ImageBase64Encoder;

import com.evernote.Evernote;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;
import com.obnevio.ocr.bean.OcrIdentifyResult;
import com.obnevio.ocr.bean.OcrIdentifyResultBean;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrResult;
import com.obnevio.wxapi.WechatLoginHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OcrRecognizer {

    /**
     * Shared with QuotaCallback for debug logging.
     */
    protected static final AppLogger log = AppLogger.forClass(OcrRecognizer.class);

    /**
     * Receives every result; only the OcrManager constructor sets it.
     */
    private OcrManager callback;

    public OcrRecognizer() {}

    /**
     * Requests the following index if one exists; with index 2 on a three-item list, next is 3,
     * which is not below 3, so the chain stops.
     */
    static void processNext(OcrRecognizer recognizer, int index, List list) {
        int next = index + 1;
        if (next > 0 && list != null && next < list.size()) {
            recognizer.recognize(null, list, next);
        }
    }

    /**
     * Builds a failure record (type 2) that keeps the origin's selection, but always decodes a new
     * thumbnail from the file.
     */
    private OcrImage createImage(String filePath, OcrImage origin) {
        OcrImage image = new OcrImage();
        image.setSelected(origin == null ? false : origin.isSelected());
        image.setImagePath(filePath);
        image.setThumbnail(createThumbnail(filePath));
        image.setText(null);
        image.setType(2);
        return image;
    }

    private void recognize(OcrImage origin, List<String> imageList, int index) {
        // With an origin, its own path is used and the list and index are ignored.
        String filePath = origin == null ? imageList.get(index) : origin.getImagePath();
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onFailure(int code, String error) {
                log.logDebug("statusCode=" + code + "onFailure ;error=" + error,null);
                AnalyticsTracker.trackEvent("ocr", "failed_ocr", "", null);
                OcrImage image = createImage(filePath, origin);
                callback.notifyResult(code, filePath, image);
                if (imageList != null) processNext(OcrRecognizer.this, index, imageList);
            }

            @Override
            public void onSuccess(int code, String body) {
                log.logDebug("onSuccess ; code="+code +", response=" + body,null);
                // An empty body is reported as a failed image and the rest of the list is still
                // requested.
                if(TextHighlightUtil.isEmpty(body)) {
                    callback.notifyResult(code, filePath, createImage(filePath, origin));
                    if (imageList != null) processNext(OcrRecognizer.this, index, imageList);
                    return;
                }

                StringBuilder sb = new StringBuilder();
                OcrImage image = new OcrImage();
                image.setImagePath(filePath);
                image.setSelected(origin == null ? false : origin.isSelected());
                // Reuses the origin's thumbnail, so the image is not decoded again when it is
                // recognized a second time.
                image.setThumbnail(origin == null ? createThumbnail(filePath) : origin.getThumbnail());

                // Each return inside this try still runs the finally block, so every branch
                // reports exactly once and moves the list forward.
                try{
                    if (code != 200) {
                        // 识别失败，将图片渲染为失败状态，上传DC埋点（ocr_failed_ocr）；
                        AnalyticsTracker.trackEvent("ocr", "failed_ocr", "", null);
                        image.setType(2);
                        return;
                    }

                    // A TypeToken keeps the generic parameter that Gson needs to fill the content
                    // field.
                    Type type1 = new com.google.gson.reflect.TypeToken<OcrResult<OcrIdentifyResult>>() {
                    }.getType();
                    OcrResult<OcrIdentifyResult> ocrIdentifyResultOcrResult = new Gson().fromJson(body,type1);
                    if (ocrIdentifyResultOcrResult == null) {
                        //解析失败，将图片渲染为失败状态，上传DC埋点（ocr_failed_ocr）
                        image.setType(2);
                        AnalyticsTracker.trackEvent("ocr", "failed_ocr", "", null);
                        return;
                    }
                    // The envelope's own code is checked as well as the HTTP status; its result
                    // field is a JSON string that is parsed a second time below.
                    if (ocrIdentifyResultOcrResult.getCode() != 200 || ocrIdentifyResultOcrResult.getContent() == null || TextHighlightUtil.isEmpty(ocrIdentifyResultOcrResult.getContent().getResult())) {
                        //解析失败，将图片渲染为失败状态，上传DC埋点（ocr_failed_ocr）
                        image.setType(2);
                        AnalyticsTracker.trackEvent("ocr", "failed_ocr", "", null);
                        return;
                    }

                    OcrIdentifyResultBean ocrIdentifyResultBean = new Gson().fromJson(ocrIdentifyResultOcrResult.getContent().getResult(),OcrIdentifyResultBean.class);
                    if (ocrIdentifyResultBean == null || ocrIdentifyResultBean.getWordsResult() == null) {
                        //解析失败，将图片渲染为失败状态，上传DC埋点（ocr_failed_ocr）
                        image.setType(2);
                        AnalyticsTracker.trackEvent("ocr", "failed_ocr", "", null);
                        return;
                    } else {
                        //识别成功
                        //解析成功，上传DC埋点（success_ocr）；
                        AnalyticsTracker.trackEvent("ocr", "success_ocr", "", null);
                        List<OcrIdentifyResultBean.WordsResult> wordsResult = ocrIdentifyResultBean.getWordsResult();
                        // A parsed but empty words list is a success with no text, type 3.
                        if (wordsResult.size() == 0) {//未识别到文字
                            image.setType(3);
                        } else {
                            // Each line of words is followed by a newline, so ["a", "b"] becomes
                            // "a\nb\n".
                            for (OcrIdentifyResultBean.WordsResult result : wordsResult) {
                                sb.append(result.getWords());
                                sb.append("\n");
                            }
                            if(!TextHighlightUtil.isEmpty(sb.toString())) {
                                image.setType(1);
                                image.setText(sb.toString());
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    image.setType(2);
                    AnalyticsTracker.trackEvent("ocr", "failed_ocr", "", null);
                }finally {

                    callback.notifyResult(code, filePath, image);
                    if (imageList != null) processNext(OcrRecognizer.this, index, imageList);
                }
            }
        };

        // Any exception while building or enqueueing the request goes to the catch, which reports
        // status 11414 for this image.
        try {
            //请求地址：
            String url = Global.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/ocr/v1/ocr";
            //图片的base64
            String imageBase64 = ImageBase64Encoder.encodeFile(filePath);

            JSONObject params = new JSONObject();
            WechatLoginHelper.addSignature(params);
            //添加token
            params.put("authToken",Global.accountManager().getAccount().getAuthToken());
            // 其他参数
            params.put("image",imageBase64);

            PostRequest request = ErrorLogger.getInstance().newRequest();
            // The tag is this recognizer instance, set on every request it sends.
            request.setTag(this);
            request.setUrl(url);
            request.setRawBody(true);
            request.setStringBody(params.toString());
            request.enqueue(responseCallback);

            // Tracked only when enqueueing did not throw.
            AnalyticsTracker.trackEvent("ocr", "send_a_photo", "", null);
        } catch (Exception e) {
            e.printStackTrace();
            //这里也算失败，处理意见同code != 200
            OcrImage image = createImage(filePath, origin);
            // Later images in the list are still requested.
            callback.notifyResult(11414, filePath, image);
            // A local error does not stop the list; the next image is still requested.
            if (imageList != null) processNext(this, index, imageList);
        }
    }
    /**
     * Reports the quota through QuotaCallback once the reply arrives.
     */
    public void fetchQuota(final OcrQuotaListener listener) {
        QuotaCallback responseCallback = new QuotaCallback(this,listener);
        try {
            //请求地址：
            String url = Global.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/ocr/v1/getLimit";

            JSONObject params = new JSONObject();
            WechatLoginHelper.addSignature(params);

            //添加token
            params.put("authToken", Global.accountManager().getAccount().getAuthToken());

            PostRequest request = ErrorLogger.getInstance().newRequest();
            request.setTag(this);
            request.setUrl(url);
            request.setJsonObject(params);
            request.enqueue(responseCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // This failure is reported right away on the calling thread, not posted the way reply
            // callbacks are.
            listener.onQuotaFailed(11414);
        }
    }

    /**
     * Decodes in two passes: the first only fills in the bounds, then the sample size is the
     * smaller integer ratio; a 4000x3000 image with a 200x200 target gives ratios 20 and 15, so it
     * is sampled by 15.
     */
    public Bitmap createThumbnail(String filePath) {
        int thumbnailWidth = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_width);
        int thumbnailHeight = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ImageBase64Encoder.decode(filePath, options);
        options.inJustDecodeBounds = false;
        int oldWidth = options.outWidth;
        int oldHeight = options.outHeight;
        int widthScale = oldWidth / thumbnailWidth;
        int heightScale = oldHeight / thumbnailHeight;
        int scale = widthScale < heightScale ? widthScale : heightScale;
        // An image smaller than the target gives a ratio of 0, which is raised to 1 so the image
        // is decoded at full size.
        options.inSampleSize = scale > 0 ? scale : 1;
        Bitmap bitmap = ImageBase64Encoder.decode(filePath, options);
        // Crops to exactly the target size and recycles the intermediate bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, thumbnailWidth, thumbnailHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    public void recognizeAll(List<String> imageList) {
        // A null or empty list sends no request and reports nothing.
        if (imageList == null || imageList.size() == 0) return;
        recognize(null, imageList, 0);
    }

    public void recognizeOne(String imagePath) {
        // Wrapped in a one-item list, so processNext stops after this image.
        List<String> list = new ArrayList<>();
        list.add(imagePath);
        if (list.size() == 0) return;
        recognize(null, list, 0);
    }

    public void recognizeImage(OcrImage image) {
        // With no list, no further request follows this image.
        recognize(image, null, 0);
    }

    public OcrRecognizer(OcrManager manager) {
        callback = manager;
    }
}
