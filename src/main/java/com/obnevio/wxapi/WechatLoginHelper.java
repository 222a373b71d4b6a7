/*
 * Drives WeChat sign-in and account binding for the landing screens. Each server call is a
 * Callable task wrapped in SingleFromCallable, run on the io scheduler and answered on the main
 * thread. Requests to the auth endpoints carry a reqAuth block signed by addSignature. The QR-code
 * flow polls through pollQrcodeStatus and RetryQrcodeRunnable until a final code arrives, while
 * the in-app flow goes sendWechatAuth, then verifyWechatCode, which stores sessionId for
 * openCreateAccount. loginWithPhone handles the phone branch with an identity lookup.
 */
package com.obnevio.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import app.api.IdentityResponse;
import app.api.IdentityType;
import app.api.LoginStatus;

import io.reactivex.internal.functions.Functions;

import com.evernote.android.edam.EdamUtil;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.ui.landing.WechatCreateWithMobileFragment;
import com.evernote.ui.landing.WechatQrcodeActivity;
import android.util.Base64;
import com.evernote.util.Global;
import com.evernote.util.SignupUtil;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.lightnote.R;
import com.obnevio.login.LoginWechatCreateAccountActivity;

import io.reactivex.functions.Consumer;

import login.IdentityLookup;
import login.IdentityLookupCallback;
import login.SimpleCountdownPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.Single;

import io.reactivex.schedulers.Schedulers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.internal.operators.single.SingleFromCallable;

public class WechatLoginHelper extends SimpleCountdownPresenter {

    public static final int defaultValue = 0;
    /**
     * Static, so one value is shared by every instance: verifyWechatCode sets it on 200 or 202 and
     * openCreateAccount reads it.
     */
    static String sessionId;
    IdentityLookup loginClient;
    WechatCreateWithMobileFragment mobileFragment;
    /**
     * Set through setQrcodeActivity; a 404 poll shows the expired state on it and does nothing
     * when it is null.
     */
    WechatQrcodeActivity qrcodeActivity;
    /**
     * Scratch buffer for the string being signed; addSignature replaces it before each signing,
     * and appendSortedParams and appendSignParam write into it assuming that reset has happened.
     */
    static StringBuffer signBuffer;

    public WechatLoginHelper(WechatCreateWithMobileFragment mobileFragment) {
        super(mobileFragment);
        this.mobileFragment = mobileFragment;
        loginClient = new IdentityLookup();
    }

    /**
     * Builds protocol plus host: the logged-in account's host when there is a session, otherwise
     * the bootstrap host; the task classes append their endpoint path to it.
     */
    static String getServiceUrl() {
        return Global.accountManager().getAccount().isLoggedIn()
                ? com.evernote.client.EvernoteService.getProtocol() + Global.accountManager().getAccount().getAccountInfo().getServiceHost()
                : com.evernote.client.EvernoteService.getProtocol() + BootstrapManager.getInstance().getServiceHost();
    }

    /**
     * Writes one lowercased name followed by '='; with a prefix the name becomes prefix.name, e.g.
     * prefix reqAuth and param nonce give reqauth.nonce=. No separator is written between pairs.
     */
    private static void appendSignParam(String prefix, String param) {
        if (TextUtils.isEmpty(prefix)) {
            signBuffer.append(param.toLowerCase()).append("=");
        } else {
            signBuffer.append(prefix.toLowerCase()).append(".").append(param.toLowerCase()).append("=");
        }
    }

    /**
     * Adds a reqAuth object to jsonObject and signs the whole body. The nonce is a random int from
     * 0 to 999999. credential is the Base64 of key:secret, trimmed to drop the trailing line break
     * that Base64.DEFAULT adds.
     */
    public static void addSignature(JSONObject jsonObject) throws JSONException {
        JSONObject auth = new JSONObject();
        auth.put("deviceId", NetworkUtils.getDeviceId());
        auth.put("deviceDesc", NetworkUtils.getDeviceDescription());
        SecureRandom random = new SecureRandom();
        int nextInt = random.nextInt(1000000);
        auth.put("nonce", nextInt);
        String consumerKey = EvernoteSession.getConsumerKey() + ":" + EvernoteSession.getConsumerSecret();
        String credential = Base64.encodeToString(consumerKey.getBytes(), Base64.DEFAULT).trim();
        auth.put("credential", credential);
        jsonObject.put("reqAuth", auth);
        // The buffer is reset here, so each call signs only this body.
        signBuffer = new StringBuffer();
        appendSortedParams(jsonObject, null);
        // For a bind check with authToken t, platform p, consumer key K, secret S and nonce N, the
        // signed string is
        // authtoken=tplatform=preqauth.consumerkey=Kreqauth.consumersecret=Sreqauth.devicedesc=...reqauth.deviceid=...reqauth.nonce=N.
        // It is hashed by EdamUtil.digest and written as hex.
        String signature = EdamUtil.toHexString(EdamUtil.digest(signBuffer.toString()));
        // auth is the same object already stored under reqAuth, so the signature reaches the
        // request body but was not part of the signed string.
        auth.put("signature", signature);
    }

    /**
     * The request runs on whichever thread subscribes, once per subscription, since no scheduler
     * is set here.
     */
    public static Single<JSONObject> checkBindStatus(String authToken) throws Exception {
        CheckBindStatusTask task = new CheckBindStatusTask(authToken, null);
        return RxJavaPlugins.onAssembly(new SingleFromCallable(task));
    }

    public static Single<JSONObject> checkBindStatusForPlatform(String authToken, String platform) throws Exception {
        CheckBindStatusTask task = new CheckBindStatusTask(authToken, platform);
        return RxJavaPlugins.onAssembly(new SingleFromCallable(task));
    }

    /**
     * Writes the keys of the given object, sorted, as "prefix.key=value" into the signing buffer.
     * The credential is replaced by the consumer key and secret; nested objects are written recursively.
     */
    private static void appendSortedParams(JSONObject wrapper, String prefix) {
        // Keys are collected as the object lists them and then sorted, so the signed string does
        // not depend on insertion order.
        Iterator iterator = wrapper.keys();
        Comparator comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return ((String) o1).compareTo((String) o2);
            }
        };
        ArrayList keys = new ArrayList();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            // credential is never signed as sent; it is swapped for two names that sort on their
            // own and are written with the raw consumer key and secret.
            if (key.equals("credential")) {
                keys.add("consumerKey");
                keys.add("consumerSecret");
            } else {
                keys.add(key);
            }
        }

        // Sorting is case-sensitive String order on the original names, while the output is
        // lowercased: deviceDesc comes before deviceId because 'D' sorts before 'I'.
        Collections.sort(keys, comparator);
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            if (key.equals("consumerKey")) {
                appendSignParam(prefix, key);
                signBuffer.append(EvernoteSession.getConsumerKey());
            } else if (key.equals("consumerSecret")) {
                appendSignParam(prefix, key);
                signBuffer.append(EvernoteSession.getConsumerSecret());
            } else {
                Object entry = wrapper.opt(key);
                if (entry instanceof JSONObject) {
                    // A nested object is written with its own key as prefix, not the full path,
                    // and adds no name=value pair for itself.
                    appendSortedParams((JSONObject) entry, key);
                } else {
                    appendSignParam(prefix, key);
                    signBuffer.append(entry);
                }
            }

        }
    }

    /**
     * Runs UnbindUserTask in the background and hands its JSON to callback on the main thread; on
     * an error the callback is not called, and the error goes to RxJava's missing-handler
     * consumer.
     */
    public void queryAccount(String authToken, final JsonResultCallback callback) {
        UnbindUserTask task = new UnbindUserTask(this, authToken);
        RxJavaPlugins.onAssembly(new SingleFromCallable(task)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                JSONObject json = (JSONObject) o;
                callback.onResult(json);
            }
        }, Functions.ON_ERROR_MISSING);
    }

    public boolean loginWithPhone(String phoneNumber, Context context) {
        // An empty number is rejected at once with an error and false; true means only that the
        // lookup was started.
        if (TextUtils.isEmpty(phoneNumber)) {
            mobileFragment.getLandingActivity().showLoginError(mobileFragment.getString(R.string.landing_not_found_mobile_phone));
            return false;
        }

        // The user cannot dismiss the dialog; only the lookup callback closes it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.processing));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);

        progressDialog.show();
        IdentityLookupCallback lookupCallback = new IdentityLookupCallback() {
            @Override
            public void onIdentityResult(IdentityResponse identityResponse) {
                try {
                    // The dialog is closed first, and any exception from that is only printed, so
                    // the result is still handled.
                    progressDialog.dismiss();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // A null response is read as no network and returns before
                // hideGenericProgressDialog runs.
                if (identityResponse == null) {
                    mobileFragment.getLandingActivity().showLoginError(mobileFragment.getString(R.string.network_is_unreachable));
                    return;
                }
                // 1: sign up, 2: invalid phone, 3: phone identity, 4: e-mail identity,
                // 5: used as 2FA, 6: username/phone conflict, 7: username identity
                int loginDialogType = 2;
                // Example: NOT_FOUND with isNotFoundPhone true gives 1 and signs up with the
                // current phone. NOT_FOUND that matches neither check, or any status other than
                // NOT_FOUND and PASSWORD, keeps the default 2.
                LoginStatus loginStattus = identityResponse.getLoginStatus();
                if (loginStattus.equals(LoginStatus.NOT_FOUND)) {
                    if (SignupUtil.isNotFoundPhone(identityResponse)) {
                        loginDialogType = 1;
                    } else if (SignupUtil.isNotFoundPhoneTwoFactor(identityResponse)) {
                        loginDialogType = 5;
                    }
                } else if (loginStattus.equals(LoginStatus.PASSWORD)) {
                    // Under PASSWORD, either not-found check wins over the identity type and gives
                    // 6. Otherwise the type picks 3, 4 or 7, and a missing or other identity stays
                    // 2.
                    if (SignupUtil.isNotFoundPhone(identityResponse) || SignupUtil.isNotFoundPhoneTwoFactor(identityResponse)) {
                        loginDialogType = 6;
                    } else {
                        boolean isMobile = identityResponse.getIdentityInfo() != null &&
                                identityResponse.getIdentityInfo().getIdentity() != null &&
                                identityResponse.getIdentityInfo().getIdentity().getType() == IdentityType.PHONE_NUMBER;
                        if (isMobile) {
                            loginDialogType = 3;
                        } else {
                            boolean isEmail = identityResponse.getIdentityInfo() != null &&
                                    identityResponse.getIdentityInfo().getIdentity() != null &&
                                    identityResponse.getIdentityInfo().getIdentity().getType() == IdentityType.EMAIL;
                            if (isEmail) {
                                loginDialogType = 4;
                            } else {
                                boolean isName = identityResponse.getIdentityInfo() != null &&
                                        identityResponse.getIdentityInfo().getIdentity() != null &&
                                        identityResponse.getIdentityInfo().getIdentity().getType() == IdentityType.USERNAME;
                                if (isName) {
                                    loginDialogType = 7;
                                }
                            }
                        }
                    }
                }
                switch (loginDialogType) {
                    case 1:
                        mobileFragment.signUpWithCurrentPhone();
                        break;
                    case 2:
                        mobileFragment.getLandingActivity().showLoginError(mobileFragment.getString(R.string.landing_not_found_mobile_phone));

                        AnalyticsTracker.trackEvent("account_signup", "show_wechat_signup_dialog", "invalid_phone_number", null);
                        break;
                    case 3:
                        mobileFragment.getLandingActivity().betterShowDialog(984);
                        break;
                    case 4:
                    case 7:
                        mobileFragment.getLandingActivity().betterShowDialog(985);
                        break;
                    case 5:
                        mobileFragment.getLandingActivity().betterShowDialog(986);

                        AnalyticsTracker.trackEvent("account_signup", "show_wechat_signup_dialog", "used_as_2fa", null);
                        break;
                    case 6:
                        mobileFragment.getLandingActivity().betterShowDialog(987);

                        AnalyticsTracker.trackEvent("account_signup", "show_wechat_signup_dialog", "username_phone_conflict", null);
                        break;
                    default:
                        break;
                }
                // Runs after every branch of a non-null response, including the default branch
                // that shows no dialog.
                mobileFragment.getLandingActivity().hideGenericProgressDialog();
            }
        };

        loginClient.lookupIdentity(phoneNumber, lookupCallback);
        return true;
    }

    /**
     * Runs one poll. LoginStatusCheckTask runs on the io scheduler, and its reply is delayed 2
     * seconds before being handled on the main thread. Polls are therefore spaced by the request
     * time plus 2 s, plus another 5 s when a retry is posted.
     */
    public void pollQrcodeStatus(final WechatQrcodeActivity.QrcodeCallback callback) {
        LoginStatusCheckTask statusCheckTask = new LoginStatusCheckTask(this);
        RxJavaPlugins.onAssembly(new SingleFromCallable(statusCheckTask)).subscribeOn(Schedulers.io())
                .delay(2L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                JSONObject json = (JSONObject) o;
                int code = json.optInt("code");
                switch (code) {
                    case 200:
                        // On 200 the token is authenticated in the background and also passed to
                        // callback at once; callback does not wait for that authentication, whose
                        // result is only null-checked.
                        AuthenticateTokenTask authenticateTokenTask = new AuthenticateTokenTask(WechatLoginHelper.this, json);
                        RxJavaPlugins.onAssembly(new SingleFromCallable(authenticateTokenTask)).subscribeOn(Schedulers.io()).
                                observeOn(AndroidSchedulers.mainThread()).subscribe(new NullResultConsumer(WechatLoginHelper.this), Functions.ON_ERROR_MISSING);
                        String authToken = json.optJSONObject("content").optString("authToken");
                        callback.onResult(authToken);
                        break;
                    case 401:
                        // The Handler is created inside this main-thread consumer, so the retry
                        // runs on the main looper after 5000 ms and calls pollQrcodeStatus again
                        // with the same callback.
                        new Handler().postDelayed(new RetryQrcodeRunnable(WechatLoginHelper.this, callback), 5000);
                        break;
                    // 201 ends polling without telling callback.
                    case 201:
                        break;
                    // 404 ends polling; the expired view is shown only when a QR-code activity was
                    // set.
                    case 404:
                        WechatQrcodeActivity qrcodeActivity = WechatLoginHelper.this.qrcodeActivity;
                        if (qrcodeActivity != null) {
                            qrcodeActivity.showQrcodeExpired();
                        }
                        break;
                    // Codes not listed here retry like 401. Placing default before case 202
                    // changes nothing, since labels match wherever they stand and each case ends
                    // in break.
                    default:
                        new Handler().postDelayed(new RetryQrcodeRunnable(WechatLoginHelper.this, callback), 5000);
                        break;
                    // 202 ends polling and reports a cancel to a non-null callback.
                    case 202:
                        if (callback != null) {
                            callback.onCancel();
                        }
                        break;
                }

            }
        }, Functions.ON_ERROR_MISSING);
    }

    /**
     * Sends the authorization code through VerifyWechatAuthTask. 200 stores sessionId and passes
     * the whole reply to onSuccess, and 202 stores sessionId and calls onStart. Every other code,
     * including 0 from a failed request, reports the generic failure text, and 404 is also tracked
     * as an expired session.
     */
    public void verifyWechatCode(final BridgeCallback callback, String wechatAuthCode) {
        try {
            VerifyWechatAuthTask authTask = new VerifyWechatAuthTask(wechatAuthCode);
            RxJavaPlugins.onAssembly(new SingleFromCallable(authTask)).subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    JSONObject json = (JSONObject) o;
                    int status = json.optInt("code");

                    if (status == 200) {
                        WechatLoginHelper.this.sessionId = json.optJSONObject("content").optString("sessionId");
                        callback.onSuccess(json);
                    } else if (status == 202) {
                        WechatLoginHelper.this.sessionId = json.optJSONObject("content").optString("sessionId");
                        callback.onStart();
                    } else {
                        if (status == 404) {

                            AnalyticsTracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired", null);
                        }
                        // Without a context no message can be built, so the error is dropped.
                        if (callback.getContext() != null) {
                            callback.onError(callback.getContext().getString(R.string.wechat_operation_fail));
                        }
                    }
                }
            }, Functions.ON_ERROR_MISSING);
        } catch (Exception e) {
            // Only exceptions thrown while assembling and subscribing land here; failures during
            // the request arrive as the empty-object reply instead.
            if (callback.getContext() != null) {
                callback.onError(callback.getContext().getString(R.string.wechat_operation_fail));
            }
            e.printStackTrace();
        }
    }

    /**
     * Runs BindUserTask in the background and delivers its JSON to callback on the main thread;
     * errors never reach callback.
     */
    public void queryUserInfo(String authToken, final JsonResultCallback callback) {
        BindUserTask task = new BindUserTask(this, authToken);
        RxJavaPlugins.onAssembly(new SingleFromCallable(task)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        JSONObject json = (JSONObject) o;
                        callback.onResult(json);
                    }
                }, Functions.ON_ERROR_MISSING);
    }

    /**
     * Runs a single status check with no delay and no retry and passes back the raw reply;
     * pollQrcodeStatus is the variant that acts on the code and keeps polling.
     */
    public void checkQrcodeStatus(final JsonResultCallback callback) {
        LoginStatusCheckTask checkQrcodeTask = new LoginStatusCheckTask(this);
        RxJavaPlugins.onAssembly(new SingleFromCallable(checkQrcodeTask)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        JSONObject json = (JSONObject) o;
                        callback.onResult(json);
                    }
                }, Functions.ON_ERROR_MISSING);
    }

    /**
     * Passes the last stored sessionId, which is null if no verify returned 200 or 202. The result
     * comes back with LoginWechatCreateAccountActivity.REQUEST_CODE.
     */
    public void openCreateAccount(Activity activity) {
        Intent intent = new Intent(activity, LoginWechatCreateAccountActivity.class);
        intent.putExtra("sessionId", sessionId);
        activity.startActivityForResult(intent, LoginWechatCreateAccountActivity.REQUEST_CODE);
    }

    public void setQrcodeActivity(WechatQrcodeActivity qrcodeActivity) {
        this.qrcodeActivity = qrcodeActivity;
    }

    /**
     * Starts in-app WeChat authorization when the app is found by the SDK or, failing that, by
     * package name. Otherwise it shows a toast whose text depends on whether the context is the
     * preference screen. The provider's progress is hidden in both cases.
     */
    public void sendWechatAuth(ProgressHostProvider provider) {
        ProgressHost wechatProgressHost = provider.getProgressHost();
        IWXAPI wxApi = WechatApiHolder.getWxApi();
        Context context = wechatProgressHost.getContext();
        boolean isWxInstall = wxApi.isWXAppInstalled();
        boolean isTencentInstall = isWxInstall;
        if (!isWxInstall) {
            isTencentInstall = NetworkUtils.isPackageInstalled(context, "com.tencent.mm");
        }
        if (!isTencentInstall) {
            if (context instanceof EvernotePreferenceActivity) {
                com.evernote.util.ToastUtils.showToastWithGravity(R.string.wechat_not_installed_account_preference, 1, 0);
            } else {
                com.evernote.util.ToastUtils.showToastWithGravity(R.string.wechat_please_install, 1, 0);
            }
        }
        if (isTencentInstall) {
            SendAuth.Req req = new SendAuth.Req();
            // Requests the user-info scope; state is a fixed string sent along with the request.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_obnevio_kollector";
            WechatApiHolder.getWxApi().sendReq(req);
        }
        provider.getProgressHost().hideProgress();
    }
}
