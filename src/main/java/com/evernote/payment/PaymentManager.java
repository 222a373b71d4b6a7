/*
 * Drives in-app purchases through WeChat and Alipay. Each pay method stores the listener and posts
 * an order request to the account's service URL, either as a form post (createOrder) or as a JSON
 * post (placeOrder). The reply's "type" field picks the next step: WeChat app pay, a WeChat
 * contract webview, the Alipay app opened by URI, the Alipay SDK on a worker thread, or immediate
 * success. Alipay SDK results come back through handler and lead to queryOrder, which asks the
 * server for the checkout status. orderId, payType, pending and recurring carry state from the
 * order step to later queries, and every outcome goes to the one current listener.
 */
package com.evernote.payment;

import app.note.ServiceLevel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.thrift.transport.TTransportException;
import app.log.AppLogger;
import app.http.callback.ResponseCallback;
import app.network.timeout.ErrorLogger;
import app.gate.UserAgentInterceptor;
import request.PostRequest;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.HttpHelper;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.OfferCodeHelper;
import com.google.gson.Gson;
import com.obnevio.lightnote.util.DisplayUtil;
import com.obnevio.wxapi.WechatApiHolder;
import store.StoreHelper;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentManager {
    /**
     * Shared by all instances and callbacks, including the static WeChat helpers.
     */
    protected static final AppLogger log = new AppLogger(PaymentManager.class.getSimpleName(), null);
    /**
     * Set from the reply's "value.orderId" by createOrder (types "0", "8", "4", "5") and by
     * placeOrder whenever "value" is present; queryOrder falls back to it when handed an empty
     * order number.
     */
    private String orderId;

    // alipay
    public static String alipayPackage = "com.eg.android.AlipayGphone";

    /**
     * Single receiver of all outcomes; each pay method overwrites it, so replies from an earlier
     * flow still in flight are reported to the newest listener.
     */
    private PaymentListener listener;

    /**
     * Supplies the service URL and auth token for every request; getInstance swaps it when a later
     * caller passes a non-null account.
     */
    private AppAccountInfo account;

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile PaymentManager instance;

    // wechat
    private IWXAPI wxApi;

    /**
     * App id taken from the last WeChat order reply; exposed through getWxAppId.
     */
    private String wxAppId;

    // 当前支付订单的类型
    private String payType;


    /**
     * Handles only what == 1, the SDK result map sent by AlipayPayRunnable. On status "9000" it
     * reads out_trade_no from the nested response JSON and queries that order on channel "1". Any
     * other status is forwarded as the error code, with the SDK's result string as the
     * description.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextHighlightUtil.contentEquals(resultStatus, "9000")) {

                        try {
                            // A result string that is not valid JSON is reported as error "1000"
                            // instead of being queried.
                            JSONObject jsonObj = new JSONObject(resultInfo);
                            JSONObject zhifu = jsonObj.optJSONObject("alipay_trade_app_pay_response");
                            String outTradeNo = zhifu.optString("out_trade_no");
                            // Passes the SDK's trade number, so queryOrder uses the stored orderId
                            // only when this string is empty.
                            queryOrder("1", outTradeNo);
                        } catch (JSONException e) {
                            notifyError("1000", e.toString());
                            e.printStackTrace();
                        }

                    } else {
                        notifyError(resultStatus, resultInfo);
                    }
                    break;
                }
                default:
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage; that method does
            // nothing here because the Handler is not subclassed.
            return false;
        }
    };

    /**
     * Bound to the looper of the thread that first builds the singleton, so handleMessage runs
     * there even though AlipayPayRunnable sends from its own thread.
     */
    Handler handler = new Handler(Looper.myLooper(), callback);

    /**
     * placeOrder sets this true only for WeChat contract replies (types "8", "9") and false for
     * the other launching types. A "1" or "3" reply leaves it as it was.
     */
    private boolean pending = false;
    // 表示当前坐的是否是订阅类
    private boolean recurring = false;

    /**
     * Private constructor: instances come only from getInstance.
     */
    private PaymentManager(AppAccountInfo account) {
        this.account = account;
    }

    /**
     * The first call creates the singleton with mAccount, even when that is null. Later calls keep
     * the same instance and replace its account only when given a non-null one. Example: after
     * getInstance(a), getInstance(null) still uses a, while getInstance(b) makes every later
     * request use b.
     */
    public static PaymentManager getInstance(AppAccountInfo mAccount) {
        if (instance == null) {
            synchronized (PaymentManager.class) {
                if (instance == null) {
                    instance = new PaymentManager(mAccount);
                }
            }
        } else {
            // 更新account
            if (mAccount != null) {
                instance.account = mAccount;
            }
        }
        return instance;
    }


    /**
     * Posts a form to /thirdpartypay/AndroidPayment.action on an io thread and handles the JSON
     * reply on the main thread. An "error" of true or a non-empty "errorCode" becomes error
     * "1000". Otherwise "type" routes the reply: "0"/"8" to WeChat app pay, "2" to the Alipay SDK,
     * "1"/"3" to immediate success, and "4"/"5" to the Alipay app. Any other type reports nothing.
     */
    private void createOrder(Activity activity, int channel, String sku, boolean proratedPay) {
        Observer<JSONObject> observer = new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JSONObject jsonPayment) {

                // Both checks are needed to fail: a missing "error" key or a false value goes on
                // to the errorCode check.
                if (jsonPayment.has("error") && jsonPayment.optBoolean("error")) {
                    notifyError("1000", "jsonPayment is FAILED");
                } else {
                    if (jsonPayment.has("errorCode") && !TextHighlightUtil.isEmpty(jsonPayment.optString("errorCode"))) {
                        notifyError("1000", "errorCode=" + jsonPayment.optString("errorCode"));
                    } else {
                        String paymentType = jsonPayment.optString("type");
                        // May be null when the reply has no "value"; each branch below reads from
                        // it.
                        JSONObject orderInfo = jsonPayment.optJSONObject("value");

                        // Here type "8" goes to startWechatPay, while placeOrder sends "8" to
                        // startWechatContract.
                        if (TextHighlightUtil.contentEquals(paymentType, "0") || TextHighlightUtil.contentEquals(paymentType, "8")) {
                            orderId = orderInfo.optString("orderId");
                            startWechatPay(PaymentManager.this, activity, orderInfo);
                        } else if (TextHighlightUtil.contentEquals(paymentType, "2")) {
                            // payV2 blocks until the user finishes, so it gets its own thread and
                            // replies through handler.
                            new Thread(new AlipayPayRunnable(PaymentManager.this, activity, orderInfo)).start();
                        } else if (TextHighlightUtil.contentEquals(paymentType, "1") || TextHighlightUtil.contentEquals(paymentType, "3")) {
                            CheckoutInfo data = new CheckoutInfo();
                            if (jsonPayment.has("value")) {
                                JSONObject dataInfo = jsonPayment.optJSONObject("value");
                                data.setPeriod(dataInfo.optString("period"));
                                data.setOrderId(dataInfo.optString("orderId"));
                                data.setOrderTotal(dataInfo.optString("orderTotal"));
                                data.setOrderDebit(dataInfo.optString("orderDebit"));
                                JSONObject nameJosn = dataInfo.optJSONObject("name");
                                if (nameJosn != null) {
                                    data.setName(nameJosn.optString("cn"), nameJosn.optString("en"));
                                }
                                data.setIsRecurring(dataInfo.optBoolean("isRecurring"));
                                data.setSaved(dataInfo.optString("saved"));
                            } else {
                                log.logError("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                            }
                            // Success is reported even without "value", with an empty CheckoutInfo.
                            notifyPaymentSuccess(data);
                            log.logDebug("payement success, resultPaymentType is " + paymentType, null);
                        } else if (TextHighlightUtil.contentEquals(paymentType, "4") || TextHighlightUtil.contentEquals(paymentType, "5")) {
                            // Records the query channel for queryCurrentOrder: type "4" gives
                            // payType "2" and "5" gives "3". Example: a "5" reply later makes
                            // queryCurrentOrder query channel 3 for this orderId.
                            orderId = orderInfo.optString("orderId");
                            if (TextHighlightUtil.contentEquals(paymentType, "4")) {
                                payType = "2";
                            } else {
                                payType = "3";
                            }
                            startAlipay(activity, orderInfo, paymentType);
                        }
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // Any throwable that reaches the observer, including one thrown inside subscribe,
                // is reported as "1000" with its text.
                notifyError("1000", String.valueOf(e));
            }

            @Override
            public void onComplete() {
            }
        };


        ObservableOnSubscribe<JSONObject> observable = new ObservableOnSubscribe<JSONObject>() {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> e) throws Exception {
                // Runs on a Schedulers.io() thread, so the blocking HttpHelper call below does not
                // touch the main thread.
                Request.Builder req = HttpHelper.newRequestBuilder(account.getServiceUrl() + "/thirdpartypay/AndroidPayment.action");
                FormBody.Builder postBuider = new FormBody.Builder();
                // Defaults to empty: if getAuthToken throws, no Cookie header is added and the
                // form carries an empty auth field.
                String auth = "";
                try {
                    auth = account.getAuthToken();
                    req.addHeader("Cookie", "auth=" + auth);
                } catch (Exception ex) {
                    log.logError("Got Exception in doPost while building request", ex);
                }
                postBuider.add("auth", auth);
                // The offer field is sent only when OfferCodeHelper returns one for the upgrade
                // action.
                String offer = OfferCodeHelper.getOfferForAction(activity, "action.tracker.upgrade_to_premium");
                if (offer != null) {
                    postBuider.add("offer", offer);
                }

                postBuider.add("placeOrder", "true");
                postBuider.add("channel", String.valueOf(channel));
                postBuider.add("sku", sku);
                postBuider.add("proratedPay", String.valueOf(proratedPay));

                postBuider.add("yxApp", "1");

                postBuider.add("version", String.valueOf(1656));
                postBuider.add("store", StoreHelper.getInstance(Evernote.getAppContext()).getStoreName());
                req.method("POST", postBuider.build());

                // These three exceptions are caught here and reported directly on the io thread:
                // TTransport as "1006", IO as "1003", JSON as "1002". Nothing is emitted for them,
                // so the observer's onNext and onError do not run.
                try {
                    JSONObject respJson = HttpHelper.executeForJson(req.build());
                    e.onNext(respJson);
                    e.onComplete();
                } catch (TTransportException e1) {
                    notifyError("1006", "Payment Create-Order TTransportException JSONException " + e1);
                    e1.printStackTrace();
                } catch (IOException e1) {
                    notifyError("1003", "Payment Create-Order IOException JSONException " + e1);
                    e1.printStackTrace();
                } catch (JSONException e2) {
                    notifyError("1002", "Payment Create-Order PaymentAction JSONException " + e2);
                    e2.printStackTrace();
                }
            }
        };
        ObservableCreate<JSONObject> observeable = new ObservableCreate<>(observable);

        // onAssembly applies any global RxJava hook. The Disposable is ignored in onSubscribe, so
        // the chain cannot be cancelled once started.
        RxJavaPlugins.onAssembly(observeable).observeOn(AndroidSchedulers.mainThread()). // callbacks run on
                subscribeOn(Schedulers.io()) // operations run on

                .subscribe(observer); // subscribe and start the previous call chain

    }

    /**
     * Copies the signed contract fields from orderInfo into the query map of a
     * WXOpenBusinessWebview request with businessType 12. It stores the order's appid in wxAppId
     * and registers that appid on wxApi. If WeChat is not installed, the listener gets "1001" and
     * nothing is sent.
     */
    static void startWechatContract(PaymentManager manager, Activity activity, JSONObject orderInfo) {
        String appId = orderInfo.optString("appid");
        String contractDisplayAccount = orderInfo.optString("contract_display_account");
        String requestSerial = orderInfo.optString("request_serial");
        String contractCode = orderInfo.optString("contract_code");
        String sign = orderInfo.optString("sign");
        String returnApp = orderInfo.optString("return_app");
        String mchId = orderInfo.optString("mch_id");
        String notifyUrl = orderInfo.optString("notify_url");
        String version = orderInfo.optString("version");
        String planId = orderInfo.optString("plan_id");
        String timestamp = orderInfo.optString("timestamp");
        manager.wxAppId = appId;
        // The pay methods normally create wxApi with a null app id beforehand, so this only runs
        // when none exists; registerApp then binds the order's appid either way.
        if (manager.wxApi == null) {
            manager.wxApi = WXAPIFactory.createWXAPI(activity, appId);
        }
        manager.wxApi.registerApp(appId);
        if (!WechatApiHolder.isWechatInstalled(manager.wxApi, activity)) {
            if (manager.listener != null) {
                manager.listener.onPaymentError("1001", "WeChat is no installed");
            }
        } else {
            WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
            req.businessType = 12;
            HashMap<String, String> queryInfo = new HashMap<>();
            try {
                queryInfo.put("appid", appId);
                queryInfo.put("contract_code", contractCode);
                queryInfo.put("contract_display_account", contractDisplayAccount);
                queryInfo.put("mch_id", mchId);
                // Only notify_url is URL-encoded; the other values go in as received.
                queryInfo.put("notify_url", URLEncoder.encode(notifyUrl, "UTF8"));
                queryInfo.put("plan_id", planId);
                queryInfo.put("request_serial", requestSerial);
                queryInfo.put("return_app", returnApp);
                queryInfo.put("timestamp", timestamp);
                queryInfo.put("version", version);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                log.logDebug("==============, " + e, null);
            }
            // Added outside the try, so sign is present even if encode throws; in that case the
            // entries after notify_url are left out.
            queryInfo.put("sign", sign);
            req.queryInfo = queryInfo;
            manager.wxApi.sendReq(req);
        }
    }

    /**
     * Expects a nested "orderInfo" object carrying the PayReq fields; without it the listener gets
     * "1002". This method only sends the request, and the outcome is not returned here;
     * queryOrderZero and the other query methods can check the status later using the stored
     * orderId.
     */
    static void startWechatPay(PaymentManager manager, Activity activity, JSONObject orderInfo) {
        if (!orderInfo.has("orderInfo")) {
            if (manager.listener != null) {
                manager.listener.onPaymentError("1002", "Reap JsonResult orderInfo is NULL");
            }
        } else {
            JSONObject payInfo = orderInfo.optJSONObject("orderInfo");
            String appId = payInfo.optString("appid");
            manager.wxAppId = appId;
            if (manager.wxApi == null) {
                manager.wxApi = WXAPIFactory.createWXAPI(activity, appId);
            }
            manager.wxApi.registerApp(appId);
            if (!WechatApiHolder.isWechatInstalled(manager.wxApi, activity)) {
                if (manager.listener != null) {
                    manager.listener.onPaymentError("1001", "WeChat is no installed");
                }
            } else {
                String partnerId = payInfo.optString("partnerid");
                String prepayId = payInfo.optString("prepayid");
                String packageValue = payInfo.optString("package");
                String nonceStr = payInfo.optString("noncestr");
                String timeStamp = payInfo.optString("timestamp");
                String sign = payInfo.optString("sign");
                PayReq req = new PayReq();
                req.appId = appId;
                req.partnerId = partnerId;
                req.prepayId = prepayId;
                req.packageValue = packageValue;
                req.nonceStr = nonceStr;
                req.timeStamp = timeStamp;
                req.sign = sign;
                manager.wxApi.sendReq(req);
            }
        }
    }

    void startAlipay(Activity activity, JSONObject orderInfo, String paymentType) {
        if (NetworkUtils.isAppInstalled(activity, alipayPackage)) {
            try {
                Uri uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url="
                        + Uri.encode(orderInfo.optString("qrCodeSrc")));
                activity.startActivityForResult(new Intent("android.intent.action.VIEW", uri), 1006);
            } catch (Exception e) {
                log.logError(e, null);
                String errorDescription = "Start Ali-Zhifubao is Error " + e;
                if (listener != null) {
                    listener.onPaymentError("1005", errorDescription);
                }
            }
        } else {
            if (listener != null) {
                listener.onPaymentError("1005", "Ali-Zhifubao is no install");
            }
        }
    }

    /**
     * An empty orderIdT falls back to the stored orderId. Example: queryOrderFive() calls
     * queryOrder("5", "") and queries the last placed order on channel 5. Pro accounts post JSON
     * to QueryAndroidOrderStatus asynchronously; all other accounts post a form with
     * queryOrder=true. A reply whose checkoutStatus is "0" is a success, and any other status
     * means pending.
     */
    private void queryOrder(String channle, String orderIdT) {
        String outTradeNo = "";
        if (TextHighlightUtil.isEmpty(orderIdT)) {
            outTradeNo = orderId;
        } else {
            outTradeNo = orderIdT;
        }

        final String orderNumber = outTradeNo;
        Observer<JSONObject> observer = new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(JSONObject jsonPayment) {
                JSONObject orderInfo = jsonPayment;
                try {
                    JSONObject data = orderInfo.optJSONObject("data");
                    // Without data.checkoutStatus the reply is an error: errorCode "3" maps to
                    // "1000" and anything else to "1002".
                    if (data != null && data.has("checkoutStatus")) {
                        // Only the exact string "0" counts as paid; any other value, such as "1",
                        // reports pending so the caller can query again.
                        if (TextHighlightUtil.contentEquals(data.getString("checkoutStatus"), "0")) {
                            CheckoutInfo info = new CheckoutInfo();
                            if (data.has("checkoutInfo")) {
                                JSONObject dataInfo = data.optJSONObject("checkoutInfo");
                                info.setPeriod(dataInfo.optString("period"));
                                info.setOrderId(dataInfo.optString("orderId"));
                                info.setOrderTotal(dataInfo.optString("orderTotal"));
                                info.setOrderDebit(dataInfo.optString("orderDebit"));
                                JSONObject nameJosn = dataInfo.optJSONObject("name");
                                if (nameJosn != null) {
                                    info.setName(nameJosn.optString("cn"), nameJosn.optString("en"));
                                }
                                info.setIsRecurring(dataInfo.optBoolean("isRecurring"));
                                info.setSaved(dataInfo.optString("saved"));
                            } else {
                                log.logError("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                            }
                            notifyPaymentSuccess(info);
                        } else {
                            notifyPending();
                        }
                    } else {
                        if (orderInfo.has("errorCode") && TextHighlightUtil.contentEquals(orderInfo.optString("errorCode"), "3")) {
                            notifyError("1000", "checkoutStatus is NULL");
                        } else {
                            notifyError("1002", "checkoutStatus is NULL");
                        }
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                    log.logError("Query-Order Result JSONException", e2);
                }
            }

            @Override
            public void onError(Throwable e) {
                notifyError("1000", String.valueOf(e));
            }

            @Override
            public void onComplete() {
            }
        };


        // Pro 用户走 QueryAndroidOrderStatus，其他用户走 AndroidPayment.action
        ObservableOnSubscribe<JSONObject> observable = new ObservableOnSubscribe<JSONObject>() {

            @Override
            public void subscribe(final ObservableEmitter<JSONObject> e) throws Exception {
                // The tier is read inside subscribe, so it is checked on the io thread when the
                // query runs, not when queryOrder is called.
                if (DisplayUtil.getCurrentTier() == ServiceLevel.PRO) {
                    PaymentQueryParam paymentQueryParam = new PaymentQueryParam();
                    try {
                        paymentQueryParam.mAuth = EvernoteService.getSession2(Evernote.getAppContext(), account).getAuthenticationToken();
                    } catch (Exception ex) {
                        log.logError("Got Exception in doPost while building request", ex);
                    }
                    final String offer = OfferCodeHelper.getOfferForAction(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
                    if (!TextUtils.isEmpty(offer)) {
                        paymentQueryParam.mOffer = offer;
                    }

                    // channle must be a decimal string. queryCurrentOrder passes payType, which
                    // stays null until a "4" or "5" reply; parseInt then throws, the observable
                    // turns that into onError, and the listener gets "1000".
                    paymentQueryParam.mChannel = Integer.parseInt(channle);
                    paymentQueryParam.mOrderNumber = orderNumber;

                    PostRequest request = ErrorLogger.getInstance().newPostRequest();

                    String reqBody = (new Gson()).toJson(paymentQueryParam, PaymentQueryParam.class);
                    request.setUrl(account.getServiceUrl() + "/third/payment/QueryAndroidOrderStatus");
                    request.setRawBody(true);
                    request.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
                    request.setStringBody(reqBody);
                    // enqueue returns at once; the emitter is completed later from this callback,
                    // after subscribe has returned.
                    request.enqueue(new ResponseCallback() {
                        @Override
                        public void onFailure(int statusCode, String msg) {
                            // Failure is logged and passed to the emitter, so the listener is
                            // told that this query ended.
                            log.logError(statusCode + " " + msg, null);
                            e.onError(new IOException(statusCode + " " + msg));
                        }

                        @Override
                        public void onSuccess(int statusCode, String jsonStr) {
                            try {
                                JSONObject jsonObj = new JSONObject(jsonStr);
                                // The server wraps the payment JSON as a string inside "result",
                                // so it is parsed a second time.
                                JSONObject jsonPayment = new JSONObject(jsonObj.optString("result"));
                                e.onNext(jsonPayment);
                                e.onComplete();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                e.onError(e1);
                            }
                        }
                    });
                } else {
                    // Non-Pro path: a blocking form post on the io thread, with errors reported
                    // directly as "1007" (TTransport), "1003" (IO) or "1002" (JSON).
                    Request.Builder req = HttpHelper.newRequestBuilder(account.getServiceUrl() + "/thirdpartypay/AndroidPayment.action");
                    FormBody.Builder postBuider = new FormBody.Builder();
                    String auth = "";
                    try {
                        auth = EvernoteService.getSession2(Evernote.getAppContext(), account).getAuthenticationToken();
                        req.addHeader("Cookie", "auth=" + auth);
                    } catch (Exception ex) {
                        log.logError("Got Exception in doPost while building request", ex);
                    }
                    postBuider.add("auth", auth);
                    String offer = OfferCodeHelper.getOfferForAction(Evernote.getAppContext(), "action.tracker.upgrade_to_premium");
                    if (offer != null) {
                        postBuider.add("offer", offer);
                    }
                    postBuider.add("queryOrder", "true");
                    // For a null channle, String.valueOf sends the text "null".
                    postBuider.add("channel", String.valueOf(channle));
                    postBuider.add("orderId", orderNumber);

                    req.method("POST", postBuider.build());
                    try {
                        JSONObject respJson = HttpHelper.executeForJson(req.build());
                        e.onNext(respJson);
                        e.onComplete();
                    } catch (TTransportException e2) {
                        notifyError("1007", "Payment Query-Order TTransportException " + e2);
                        e2.printStackTrace();
                    } catch (IOException e3) {
                        notifyError("1003", "Payment Query-Order IOException " + e3);
                        e3.printStackTrace();
                    } catch (JSONException e4) {
                        notifyError("1002", "Payment Query-Order JSONException " + e4);
                        e4.printStackTrace();
                    }
                }
            }

        };

        ObservableCreate<JSONObject> observeable = new ObservableCreate<>(observable);
        RxJavaPlugins.onAssembly(observeable).observeOn(AndroidSchedulers.mainThread()). // callbacks run on
                subscribeOn(Schedulers.io())
                // operations run on
                .subscribe(observer); // subscribe and start the previous call chain
    }

    /**
     * 轮询 订单支付状态
     */
    public void queryOrderFive() {
        // Channel 5 with an empty number, so the stored orderId from the last order is queried.
        String channle = String.valueOf(5);
        String outTradeNo = "";
        queryOrder(channle, outTradeNo);
    }

    /**
     * Channel 0 query of the stored orderId, the channel payByWechat and payWechatOrder order on.
     */
    public void queryOrderZero() {
        String channle = "0";
        String outTradeNo = "";
        queryOrder(channle, outTradeNo);
    }

    /**
     * Channel 4 query of the stored orderId.
     */
    public void queryOrderFour() {
        String channle = String.valueOf(4);
        String outTradeNo = "";
        queryOrder(channle, outTradeNo);
    }

    /**
     * Forwards a user cancel to onCancel2; with no listener it does nothing.
     */
    public final void onCancel() {
        if (listener != null) {
            listener.onCancel2();
        }
    }

    final void notifyPending() {
        if (listener != null) {
            listener.onPending();
        }
    }

    /**
     * public so that outside code can report errors through the current listener; all paths here
     * use it too.
     */
    public final void notifyError(String errorCode, String errorDescription) {
        if (listener != null) {
            listener.onPaymentError(errorCode, errorDescription);
        }
    }

    /**
     * Every success path starts an app-initiated sync before informing the listener. Example sync
     * reason: "Upgrade to premium(2),com.evernote.payment.PaymentManager".
     */
    final void notifyPaymentSuccess(CheckoutInfo info) {

        String action = "Upgrade to premium(" + 2 + "),";
        SyncService.startSync(Evernote.getAppContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), action + PaymentManager.class.getName());


        if (listener != null) {
            listener.onPaymentSuccess(info);
        }
    }

    /**
     * Replaces wxApi with one created without an app id; startWechatPay registers the real id from
     * the reply. The order goes through createOrder on channel 0.
     */
    public void payByWechat(Activity activity, String sku, boolean proratedPay, PaymentListener listener) {
        this.listener = listener;
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        createOrder(activity, 0, sku, proratedPay);
    }

    /**
     * Same as payByWechat but orders on channel 4.
     */
    public void payByWechatSign(Activity activity, String sku, boolean proratedPay, PaymentListener listener) {
        this.listener = listener;
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        createOrder(activity, 4, sku, proratedPay);
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * Uses placeOrder on channel 1 without creating wxApi; a WeChat-type reply then relies on
     * startWechatPay or startWechatContract creating it when null.
     */
    public void payByAlipay(Activity activity, String sku, String productCodes, boolean proratedPay, PaymentListener listener) {
        this.listener = listener;
        placeOrder(activity, 1, sku, productCodes, proratedPay);
    }

    /**
     * placeOrder on channel 2.
     */
    public void payByAlipaySign(Activity activity, String sku, String productCodes, boolean proratedPay, PaymentListener listener) {
        this.listener = listener;
        placeOrder(activity, 2, sku, productCodes, proratedPay);
    }

    /**
     * Sends the order as a Gson-serialized JSON body to /third/payment/PlaceAndroidOrder through
     * an async PostRequest. The reply's "result" string holds the payment JSON. Its "type" routes
     * to WeChat pay ("0"), the Alipay SDK ("2"), immediate success ("1"/"3"), the Alipay app
     * ("4"/"5") or a WeChat contract ("8"/"9"). Any other type reports nothing.
     */
    public void placeOrder(Activity activity, int channel, String sku, String productCodes, boolean proratedPay) {
        PlaceOrderRequestParams placeOrderRequestParams = new PlaceOrderRequestParams();
        try {
            // If the token lookup throws, the body is sent without mAuth set.
            placeOrderRequestParams.mAuth = account.getAuthToken();
        } catch (Exception ex) {
            log.logError("Got Exception in doPost while building request", ex);
        }
        placeOrderRequestParams.channel = channel;
        placeOrderRequestParams.sku = sku;
        // productCodes is included only when non-empty.
        if (!TextUtils.isEmpty(productCodes)) {
            placeOrderRequestParams.productCodes = productCodes;
        }
        String offer = OfferCodeHelper.getOfferForAction(activity, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            placeOrderRequestParams.offer = offer;
        }
        placeOrderRequestParams.version = String.valueOf(1656);
        placeOrderRequestParams.store = StoreHelper.getInstance(Evernote.getAppContext()).getStoreName();
        placeOrderRequestParams.proratedPay = String.valueOf(proratedPay);
        PostRequest request = ErrorLogger.getInstance().newPostRequest();
        String reqBody = (new Gson()).toJson(placeOrderRequestParams, PlaceOrderRequestParams.class);
        request.setUrl(account.getServiceUrl() + "/third/payment/PlaceAndroidOrder");
        request.setRawBody(true);
        request.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        request.setStringBody(reqBody);
        // An HTTP failure is logged and reported to the listener, and the flow stops here.
        request.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String msg) {
                log.logError(msg, null);
                notifyError("1000", "Payment Place-Order failure " + statusCode + " " + msg);
            }

            @Override
            public void onSuccess(int statusCode, String jsonStr) {
                // Reset on every reply, so recurring is true only right after a "9" reply.
                recurring = false;
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    int resultCode = jsonObj.optInt("resultCode");
                    String resultMessage = jsonObj.optString("resultMessage");
                    String result = jsonObj.optString("result");
                    JSONObject jsonPayment = new JSONObject(result);
                    JSONObject orderInfo = jsonPayment.optJSONObject("value");

                    if (orderInfo != null) {
                        // Kept for the later query methods; when "value" is missing the previous
                        // orderId stays.
                        orderId = orderInfo.optString("orderId");
                    }
                    String paymentType = jsonPayment.optString("type");
                    if (TextHighlightUtil.contentEquals(paymentType, "0")) {
                        startWechatPay(PaymentManager.this, activity, orderInfo);
                        pending = false;
                    } else if (TextHighlightUtil.contentEquals(paymentType, "2")) {
                        new Thread(new AlipayPayRunnable(PaymentManager.this, activity, orderInfo)).start();
                        pending = false;
                    } else if (TextHighlightUtil.contentEquals(paymentType, "1") || TextHighlightUtil.contentEquals(paymentType, "3")) {
                        CheckoutInfo data = new CheckoutInfo();
                        if (jsonPayment.has("value")) {
                            JSONObject dataInfo = jsonPayment.optJSONObject("value");
                            data.setPeriod(dataInfo.optString("period"));
                            data.setOrderId(dataInfo.optString("orderId"));
                            data.setOrderTotal(dataInfo.optString("orderTotal"));
                            data.setOrderDebit(dataInfo.optString("orderDebit"));
                            JSONObject jsonObject = dataInfo.optJSONObject("name");
                            if (jsonObject != null) {
                                data.setName(jsonObject.optString("cn"), jsonObject.optString("en"));
                            }
                            data.setIsRecurring(dataInfo.optBoolean("isRecurring"));
                            data.setSaved(dataInfo.optString("saved"));
                        } else {
                            log.logError("Data.CheckoutStatus.CheckoutInfo bean is NULL", null);
                        }
                        notifyPaymentSuccess(data);
                        log.logDebug("payement success, resultPaymentType is " + paymentType, null);
                    } else if (TextHighlightUtil.contentEquals(paymentType, "4") || TextHighlightUtil.contentEquals(paymentType, "5")) {
                        if (TextHighlightUtil.contentEquals(paymentType, "4")) {
                            payType = "2";
                        } else {
                            payType = "3";
                        }
                        startAlipay(activity, orderInfo, paymentType);
                        pending = false;
                    } else if (TextHighlightUtil.contentEquals(paymentType, "8") || TextHighlightUtil.contentEquals(paymentType, "9")) {
                        startWechatContract(PaymentManager.this, activity, orderInfo);
                        // Contract flows are marked pending because the WeChat webview reports
                        // nothing back to this class.
                        pending = true;
                        recurring = TextHighlightUtil.contentEquals(paymentType, "9");
                    }
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    notifyError("1002", "Payment Place-Order JSONException " + e3);
                }
            }
        });
    }

    /**
     * Single WeChat payment via placeOrder on channel 0, with a fresh wxApi created without an app
     * id.
     */
    public void payWechatOrder(Activity activity, String sku, String productCode, boolean proratedPay, PaymentListener listener) {
        this.listener = listener;
        wxApi = WXAPIFactory.createWXAPI(activity, null);


        placeOrder(activity, 0, sku, productCode, proratedPay);
    }

    /**
     * The channel follows proratedPay: true sends 5, false sends 4.
     */
    public void payWechatOrderRecurring(Activity activity, String sku, String productCode, boolean proratedPay, PaymentListener listener) {
        this.listener = listener;
        wxApi = WXAPIFactory.createWXAPI(activity, null);
        placeOrder(activity, proratedPay ? 5 : 4, sku, productCode, proratedPay);
    }

    /**
     * createOrder on channel 1.
     */
    public void payByAlipayOrder(Activity activity, String sku, boolean proratedPay, PaymentListener listener) {
        this.listener = listener;
        createOrder(activity, 1, sku, proratedPay);
    }

    /**
     * createOrder on channel 2.
     */
    public void payByAlipayContract(Activity activity, String sku, boolean proratedPay, PaymentListener listener) {
        this.listener = listener;
        createOrder(activity, 2, sku, proratedPay);
    }

    /**
     * createOrder on channel 1 with proratedPay forced to true.
     */
    public void payByAlipayOnce(Activity activity, String sku, PaymentListener listener) {
        this.listener = listener;
        createOrder(activity, 1, sku, true);
    }

    /**
     * Queries the last orderId on the channel recorded from the latest "4"/"5" reply ("2" or "3").
     */
    public void queryCurrentOrder() {
        queryOrder(payType, "");
    }
}
