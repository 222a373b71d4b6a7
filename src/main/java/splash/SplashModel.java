/*
 * Keeps splash state in its own preferences file. getSplashBitmap records a launch time and
 * returns the bundled logo. Within a throttle window, requestSplash POSTs device and account
 * details to the server's splash endpoint on an IO thread. It then either clears the saved splash
 * file or downloads the image for the caller's size mode through Glide, with
 * SplashImageRequestListener saving it. The keys splash_latest_req_time and splash_img_version are
 * shared with that listener.
 */
package splash;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.gate.UserAgentInterceptor;
import app.log.AppLogger;
import app.remoteconfig.ConfigManager;
import app.text.CommonUtils;

import buildinfo.BuildInfo;

import com.bumptech.glide.RequestBuilder;
import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.client.BootstrapUtil;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.DateTimeUtils;
import com.evernote.util.Global;
import com.evernote.util.HttpHelper;
import com.obnevio.lightnote.R;
import com.obnevio.privacy.PrivacyManager;

import java.io.File;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import org.json.JSONObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import okhttp3.Request;

class SplashModel {
    static final AppLogger LOG = AppLogger.forClass(SplashModel.class);

    /**
     * SplashImageRequestListener writes to this same instance through owner.prefs.
     */
    SharedPreferences prefs = AppPreferences.getPreferences("SplashModel");

    public SplashModel() {}

    public Bitmap getSplashBitmap() {
        boolean needCheck = false;
        // One-time marker: a stored value below 1656 is raised to 1656 and needCheck is set, so a
        // second call sees 1656 and leaves needCheck false.
        if (prefs.getInt("splash_app_version_check", 0) < 1656) {
            prefs.edit().putInt("splash_app_version_check", 1656).apply();
            needCheck = true;
        }
        if (needCheck) {
            long now = System.currentTimeMillis();
            long latestLaunchTime = prefs.getLong("splash_latest_launch_time", 0L);
            int interval = ConfigManager.getInstance()
                    .getValue("splash_force_local_res", 72).intValue();
        }
        // Every call stamps the launch time, then decodes the bundled splash drawable from the app
        // resources.
        prefs.edit().putLong("splash_latest_launch_time", System.currentTimeMillis()).apply();
        return BitmapFactory.decodeResource(Evernote.getAppContext().getResources(), R.drawable.icon_logo_splash);
    }

    public void requestSplash(int mode) {
        long latestUpdateTime = prefs.getLong("splash_latest_req_time", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // Requests when the last request was not today or was at least six hours (21,600,000 ms)
        // ago. With a last request at 08:00, 13:00 the same day skips and 14:00 requests; the
        // default 0 on first run always requests.
        if ((!DateTimeUtils.isToday(latestUpdateTime))
                || (currentTimeMillis - latestUpdateTime) >= 6 * 3600000) {
            LOG.logInfo("SplashModel : start to request splash resource.", null);
            // Work is subscribed and observed on IO threads. Exceptions thrown in subscribe
            // outside the try reach onError, which ignores them.
            RxJavaPlugins
                    .onAssembly(new ObservableCreate<>(new ObservableOnSubscribe<JSONObject>() {

                        @Override
                        public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                            String serverUrl;
                            // Logged-in users use their account's service URL, others the
                            // bootstrap server URL, with a fixed fallback when both give nothing.
                            if (Global.accountManager().getAccount().isLoggedIn()) {
                                serverUrl = Global.accountManager().getAccount().getInfo().getServiceUrl();
                            } else {
                                serverUrl = BootstrapUtil.loadBootstrapInfo().getServerUrl();
                            }

                            if (TextUtils.isEmpty(serverUrl)) {
                                serverUrl = "https://service.example";
                            }
                            LOG.logInfo("serverUrl is " + serverUrl, null);

                            Request.Builder requestBuilder = HttpHelper
                                    .newRequestBuilder(serverUrl + "/third/marketing/getSplashScreen");

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("clientType", "android");
                            // The device id is sent only after privacy consent; otherwise the
                            // field gets NO-ID: followed by the current time in milliseconds.
                            if (PrivacyManager.isPrivacyAgreed()) {
                                jsonObject.put("deviceIdentifier", NetworkUtils.getDeviceId());
                            } else {
                                jsonObject.put("deviceIdentifier", CommonUtils.newStringBuilder("NO-ID:").append(System.currentTimeMillis()).toString());
                            }
                            jsonObject.put("userAgent", UserAgentInterceptor.buildUserAgent());
                            // Sends the image version saved by SplashImageRequestListener, or "0"
                            // before any download.
                            jsonObject.put("imageVersion", prefs.getString("splash_img_version", "0"));
                            jsonObject.put("channel", BuildInfo.getInstance(Evernote.getAppContext()).getChannel());
                            jsonObject.put("appVersion", "1.2.6");
                            // A missing token or account is sent as the literal text "null", and
                            // userId carries the account type as a string.
                            if (Global.accountManager().hasAccount()) {
                                String token = Global.accountManager().getAccount().getInfo().getAuthToken();
                                if (!TextUtils.isEmpty(token)) {
                                    jsonObject.put("auth", token);
                                } else {
                                    jsonObject.put("auth", "null");
                                }
                                jsonObject.put("userId", String.valueOf(Global.accountManager().getAccount().getInfo().getAccountType()));
                            } else {
                                jsonObject.put("auth", "null");
                                jsonObject.put("userId", "null");
                            }

                            RequestBody formBody = RequestBody
                                    .create(MediaType.parse("application/json; charset=utf-8")
                                            , jsonObject.toString());
                            // Sent as a POST with the JSON string as body, typed as UTF-8 JSON.
                            requestBuilder.method("POST", formBody);
                            // A failed call is only printed and nothing is emitted, so onNext
                            // never runs and splash_latest_req_time stays unchanged.
                            try {
                                JSONObject requestResult = HttpHelper
                                        .executeForJson(requestBuilder.build());
                                emitter.onNext(requestResult);
                                emitter.onComplete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }))
                    .observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            JSONObject response = (JSONObject) o;
                            if (!TextUtils.isEmpty(response.toString())) {
                                // When isClear is 1, the request time is stamped and any saved
                                // splash_res file is deleted, and no download happens.
                                int isClear = response.optInt("isClear", 0);
                                if (isClear == 1) {
                                    prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                                    File splashFile = new File(Global.file().getBaseDir(), "splash_res");
                                    if (splashFile.exists()) {
                                        splashFile.delete();
                                    }
                                } else {
                                    JSONObject url = response.optJSONObject("imageUrl");
                                    // A missing imageUrl object writes nothing, so the throttle
                                    // stays open for the next call.
                                    if (url != null) {
                                        String imageUrl;
                                        // The size key follows the controller's mode: 0 to l, 1 to
                                        // xl, 2 to xxl, anything else to l. A missing key yields
                                        // an empty string.
                                        switch (mode) {
                                            case 0:
                                                imageUrl = url.optString("l");
                                                break;
                                            case 1:
                                                imageUrl = url.optString("xl");
                                                break;
                                            case 2:
                                                imageUrl = url.optString("xxl");
                                                break;
                                            default:
                                                imageUrl = url.optString("l");
                                        }
                                        // An empty URL still stamps the request time, so the next
                                        // try waits for the throttle window.
                                        if (TextUtils.isEmpty(imageUrl)) {
                                            prefs.edit().putLong("splash_latest_req_time", System.currentTimeMillis()).apply();
                                        } else {
                                            // Glide downloads the file only, without decoding it.
                                            // SplashImageRequestListener copies it and stamps the
                                            // time and version once it is ready.
                                            RequestBuilder<File> builder = com.bumptech.glide.Glide.with(Evernote.getAppContext())
                                                    .downloadOnly();
                                            builder.load(imageUrl);
                                            builder.listener(new SplashImageRequestListener(SplashModel.this, response));
                                            builder.submit();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }
    }

}
