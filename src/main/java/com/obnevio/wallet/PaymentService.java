/*
 * Runs wallet purchases against the account's service URL. It creates orders, starts payment
 * through the Alipay SDK, an Alipay QR-code app link, WeChat Pay, WeChat contract signing or the
 * wallet balance, and reports each outcome to one shared PaymentCallback. The singleton keeps
 * state between calls: the last order number and offer code, the WeChat API object once it is
 * created, and the callback set through setCallback. Results arriving with no callback set are
 * dropped. The Alipay SDK call runs on its own thread and hands its result map to a Handler. A
 * 9000 status there leads to an order lookup, whose PAID, FAILED or UNPAID status becomes onPaid,
 * onPayError or onPayPending.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evernote.payment.PayResult;
import com.evernote.payment.PaymentManager;
import com.evernote.ui.helper.NetworkUtils;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.wallet.request.orders.CreateFeatureOrderRequest;
import com.obnevio.wallet.request.orders.CreateOrderRequest;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.pay.PayByBalanceRequest;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.OrderStatus;
import com.obnevio.wallet.request.reply.model.PayInfo;
import com.obnevio.wxapi.PayResultHandler;
import com.obnevio.wxapi.WechatApiHolder;
import app.http.callback.ResponseCallback;
import app.log.AppLogger;
import app.network.timeout.ErrorLogger;
import request.GetRequest;
import request.PostRequest;
import app.gate.UserAgentInterceptor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentService {

    protected static final AppLogger log = new AppLogger(PaymentService.class.getSimpleName(), null);
    private IWXAPI wxApi;
    /**
     * Last order number given to payByBalance or createThirdPartyOrder. queryCurrentOrder and
     * queryOrder look up this order.
     */
    private String orderNumber;
    /**
     * Offer code saved by submitOrder and createThirdPartyOrder. It is sent with the order lookup
     * that follows an Alipay SDK success.
     */
    private String offerCode;
    /**
     * The single receiver of payment outcomes. Every flow reads this field when its reply arrives,
     * not when the request is sent.
     */
    private PaymentCallback callback;
    public final int maxPollCount = 10;

    /**
     * Bound in the constructor to the looper of the thread that first calls getInstance. Alipay
     * results posted from the pay thread are therefore handled on that thread.
     */
    private Handler handler;

    /**
     * Only what == 1, posted by payWithAlipay, is handled. Status 9000 reads out_trade_no from the
     * alipay_trade_app_pay_response object and queries that order with the saved offer code. 6001
     * becomes onCancel, and any other status is passed on unchanged as the error code.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // This is the switch for Alipay
                    PayResult result = new PayResult((Map<String, String>) msg.obj);
                    String resultJson = result.getResult();
                    String resultStatus = result.getResultStatus();

                    if (TextHighlightUtil.contentEquals(resultStatus, "9000")) {
                        // Payment is successful.
                        try {
                            // A result string that is not valid JSON is reported as error 1000.
                            JSONObject jObj = new JSONObject(resultJson);
                            JSONObject jsonObject = jObj.optJSONObject("alipay_trade_app_pay_response");
                            String outTradeNo = jsonObject.optString("out_trade_no");
                            queryOrderWithOffer(outTradeNo, offerCode);
                        } catch (JSONException e) {
                            if (callback != null) {
                                callback.onPayError("1000");
                            }
                            e.printStackTrace();
                        }
                    } else {
                        if (TextUtils.equals(resultStatus, "6001")) {
                            if (callback != null) {
                                callback.onCancel();
                            }
                        } else {
                            if (callback != null) {
                                callback.onPayError(resultStatus);
                            }
                        }
                    }
                    break;
            }

            // Returning false lets Handler.handleMessage run afterwards. That method is empty
            // because this Handler is not subclassed.
            return false;
        }
    };

    /**
     * Receives the outcome of submitOrder or createOrder. onOrderFailed covers both a network
     * failure and a body that parses to null.
     */
    public interface OrderCallback {
        void onOrderCreated(OrderResult result);

        void onOrderFailed();
    }

    /**
     * Receives the outcome of createThirdPartyOrder. onOrderCreated gets whatever Gson parsed from
     * the response body.
     */
    public interface ThirdPartyOrderCallback {
        void onOrderCreated(OrderWithPayInfo result);

        void onOrderFailed();
    }

    /**
     * InstanceHolder's class initialization runs the private constructor once, on the first call.
     */
    public static PaymentService getInstance() {
        return InstanceHolder.instance;
    }

    private PaymentService() {
        handler = new Handler(Looper.myLooper(), messageCallback);
    }

    /**
     * Same as submitOrder with null order type and pay type, so neither field is set in the
     * request.
     */
    public void createOrder(String productCode, String offerCode, String couponCode, String contextType, String context, OrderCallback orderCallback) {
        submitOrder(productCode, offerCode, couponCode, contextType, context, null, null, orderCallback);
    }

    /**
     * The offer code is stored even when orderCallback is null, and the method then returns
     * without sending anything. The body is a CreateOrderRequest with only the non-empty optional
     * codes set. When contextType is non-empty, it is wrapped in a CreateFeatureOrderRequest
     * together with contextType and context.
     */
    public void submitOrder(String productCode, String offerCode, String couponCode, String contextType, String context, String orderType, String payType, OrderCallback orderCallback) {
        this.offerCode = offerCode;
        if (orderCallback == null) {
            return;
        }
        String token;
        // If the token lookup throws, the failure is logged and the request still goes out with an
        // empty token.
        try {
            token = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            String message = "Got Exception in doPost while building request";
            log.logError(message, e);
            token = "";
        }
        String content;
        CreateOrderRequest createOrderRequest = new CreateOrderRequest();
        createOrderRequest.productCode = productCode;
        if (!TextUtils.isEmpty(couponCode)) {
            createOrderRequest.redemptionCode = couponCode;
        }
        if (!TextUtils.isEmpty(offerCode)) {
            createOrderRequest.offerCode = offerCode;
        }
        if (!TextUtils.isEmpty(orderType)) {
            createOrderRequest.orderType = orderType;
        }
        if (!TextUtils.isEmpty(payType)) {
            createOrderRequest.payType = payType;
        }
        if (TextHighlightUtil.isEmpty(contextType)) {
            content = new Gson().toJson(createOrderRequest, CreateOrderRequest.class);
        } else {
            CreateFeatureOrderRequest createFeatureOrderRequest = new CreateFeatureOrderRequest(contextType, context, createOrderRequest);
            content = new Gson().toJson(createFeatureOrderRequest);
        }

        PostRequest request = ErrorLogger.getInstance().newPostRequest();
        request.addHeader("auth-token", token);
        request.addHeader("User-Agent", UserAgentInterceptor.buildUserAgent());
        // The URL comes from Global.defaultAccount, while the token above comes from the
        // accountManager account.
        request.setUrl(Global.defaultAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/create");
        request.setRawBody(true);
        request.setStringBody(content);
        request.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int i, String s) {
                orderCallback.onOrderFailed();
            }

            @Override
            public void onSuccess(int i, String s) {
                // Gson returns null for an empty body, and that case is treated as a failed order.
                OrderResult reply = new Gson().fromJson(s, OrderResult.class);
                if (reply == null) {
                    orderCallback.onOrderFailed();
                } else {
                    orderCallback.onOrderCreated(reply);
                }
            }
        });

    }

    /**
     * Lets code outside this class report a cancel through the shared callback. Nothing happens if
     * no callback is set.
     */
    public void notifyCancelled() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    /**
     * Forwards an error code reported from outside this class to the shared callback, if one is
     * set.
     */
    public void notifyFailure(String errorCode) {
        if (callback != null) {
            callback.onPayError(errorCode);
        }
    }

    /**
     * PayTask.payV2 runs on a new thread rather than the caller's. Its result map goes back
     * through handler as message what = 1, where messageCallback decides which outcome to report.
     */
    public void payWithAlipay(Activity activity, JSONObject payData) {
        final Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            String orderInfo = payData.optString("orderStr");
            Map<String, String> result = alipay.payV2(orderInfo, false);
            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            handler.sendMessage(msg);
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Stores the order number for later lookups, then posts it with the Android client type to the
     * balance pay endpoint. A PAY_FAILED code or a FAILED status becomes error 1000, PAID gives
     * onPaid and UNPAID gives onPayPending. A null reply, a null order or any other status reports
     * nothing, and a network failure is error 1000.
     */
    public void payByBalance(String orderNumber) {
        String token;
        try {
            token = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            token = "";
        }
        this.orderNumber = orderNumber;
        PayByBalanceRequest payByBalanceRequest = new PayByBalanceRequest();
        payByBalanceRequest.orderNumber = orderNumber;
        // The enum's ordinal is sent, so reordering the ClientType constants changes the number
        // the server receives.
        payByBalanceRequest.clientType = ClientType.ANDROID.ordinal();
        String content = new Gson().toJson(payByBalanceRequest, PayByBalanceRequest.class);
        PostRequest request = ErrorLogger.getInstance().newPostRequest();
        request.addHeader("auth-token", token);
        request.setStringBody(content);
        request.setRawBody(true);
        request.setUrl(Global.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/balances/v1/pay");
        request.enqueue(new ResponseCallback() {

            @Override
            public void onFailure(int i, String s) {
                if (callback != null) {
                    callback.onPayError("1000");
                }
            }

            @Override
            public void onSuccess(int i, String s) {
                OrderResult reply = new Gson().fromJson(s, OrderResult.class);
                if (reply == null) {
                    return;
                }
                if (callback != null) {
                    if (TextUtils.equals(reply.code, "PAY_FAILED")) {
                        callback.onPayError("1000");
                    } else {
                        if (reply.order != null) {
                            if (reply.order.status == OrderStatus.PAID) {
                                callback.onPaid(reply.order);
                            } else if (reply.order.status == OrderStatus.FAILED) {
                                callback.onPayError("1000");
                            } else if (reply.order.status == OrderStatus.UNPAID) {
                                callback.onPayPending();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * The WeChat API object is created only when wxApi is null, using that call's appid, and is
     * reused by later calls. If WeChat is not installed, error 1001 is reported and no request is
     * sent. After sendReq, PayResultHandler is switched to wallet mode. This method does not
     * receive the payment result itself.
     */
    public void payWithWeChat(Activity activity, PayInfo payData) {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, payData.appid);
        }
        if (!WechatApiHolder.isWechatInstalled(wxApi, activity)) {
            if (callback != null) {
                callback.onPayError("1001");
            }
            return;
        }
        wxApi.registerApp(payData.appid);

        PayReq req = new PayReq();
        req.appId = payData.appid;
        req.partnerId = payData.partnerid;//商户号
        req.prepayId = payData.prepayid;//预支付交易会话ID
        req.packageValue = payData.pkg;//扩展字符串
        req.nonceStr = payData.noncestr;//随机字符串
        req.timeStamp = payData.timestamp;//时间戳
        req.sign = payData.sign;//签名
        wxApi.sendReq(req);
        PayResultHandler.getInstance().setWalletMode();
    }

    /**
     * Opens the Alipay app on the qrCodeSrc URL through an alipays scheme link, using request code
     * 1006 for the activity result. Error 1005 is reported if the Alipay package is not installed
     * or if the launch throws.
     */
    public void payWithAlipayQrCode(Activity activity, JSONObject qrCodeInfo) {

        if (NetworkUtils.isPackageInstalled(activity, PaymentManager.alipayPackage)) {
            try {
                // Uri.encode keeps the QR URL intact as a single url query value.
                String uri = "alipays://platformapi/startapp?appId=20000067&url=" + Uri.encode(qrCodeInfo.optString("qrCodeSrc"));
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                activity.startActivityForResult(intent, 1006);
            } catch (Exception e) {
                log.logError(e, null);
                if (callback != null) {
                    callback.onPayError("1005");
                }
            }
        } else {
            if (callback != null) {
                callback.onPayError("1005");
            }
        }
    }

    /**
     * Copies the contract fields from payData into a WeChat business webview request of type 12
     * and sends it. Unlike payWithWeChat, registerApp runs before the install check, and a missing
     * WeChat is reported as error 1001.
     */
    public void signContract(Activity activity, JSONObject payData) {
        String appId = payData.optString("appid");
        String contract_display_account = payData.optString("contract_display_account");
        String request_serial = payData.optString("request_serial");
        String contract_code = payData.optString("contract_code");
        String sign = payData.optString("sign");
        String return_app = payData.optString("return_app");
        String mch_id = payData.optString("mch_id");
        String notify_url = payData.optString("notify_url");
        String version = payData.optString("version");
        String plan_id = payData.optString("plan_id");
        String timestamp = payData.optString("timestamp");

        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(activity, appId);
        }
        wxApi.registerApp(appId);
        if (!WechatApiHolder.isWechatInstalled(wxApi, activity)) {
            if (callback != null) {
                callback.onPayError("1001");
            }
            return;
        }
        WXOpenBusinessWebview.Req req = new WXOpenBusinessWebview.Req();
        // 业务类型
        req.businessType = 12; // 开通并签约自动扣费

        // 拼接跳转微信页面需要的参数
        HashMap<String, String> queryInfo = new HashMap<>();
        try {
            queryInfo.put("appid", appId); // 微信支付分配的公众号ID
            queryInfo.put("contract_code", contract_code); // 签约协议号
            queryInfo.put("contract_display_account", contract_display_account); // 用户账号展示名称
            queryInfo.put("mch_id", mch_id); // 直连商户号
            // notify_url is the only URL-encoded value. URLEncoder.encode declares
            // UnsupportedEncodingException, which is why this try exists. "UTF8" is an accepted
            // alias for UTF-8 in Java.
            queryInfo.put("notify_url", URLEncoder.encode(notify_url, "UTF8")); // 回调URL
            queryInfo.put("plan_id", plan_id); // 模板ID
            queryInfo.put("request_serial", request_serial); // 请求序列号
            queryInfo.put("return_app", return_app); // 返回类型
            queryInfo.put("timestamp", timestamp); // 时间戳
            queryInfo.put("version", version); // Version
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            log.logDebug("==============, " + e, null);
        }
        queryInfo.put("sign", sign); // 签名
        req.queryInfo = queryInfo;

        wxApi.sendReq(req);
    }

    /**
     * Sends the order number, pay type and offer code as query parameters to the third_party
     * endpoint. As in submitOrder, offerCode is saved before the null-callback early return, but
     * orderNumber is saved only after it.
     */
    public void createThirdPartyOrder(String orderNumber, String offerCode, int payType, ThirdPartyOrderCallback orderCallback) {
        this.offerCode = offerCode;
        if (orderCallback == null) {
            return;
        }
        String token;
        try {
            token = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            token = "";
        }
        this.orderNumber = orderNumber;

        PostRequest request = ErrorLogger.getInstance().newPostRequest();
        request.addHeader("auth-token", token);
        request.addQueryParam("orderNumber", orderNumber);
        request.addQueryParam("payType", String.valueOf(payType));
        request.addQueryParam("offerCode", offerCode);
        request.setUrl(Global.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/third_party");
        request.enqueue(new ResponseCallback() {
            @Override
            public void onFailure(int i, String s) {
                orderCallback.onOrderFailed();
            }

            @Override
            public void onSuccess(int i, String s) {
                OrderWithPayInfo reply = new Gson().fromJson(s, OrderWithPayInfo.class);
                orderCallback.onOrderCreated(reply);
            }
        });
    }

    /**
     * Looks up the stored order with an empty offer code.
     */
    public void queryCurrentOrder() {
        queryOrderWithOffer(orderNumber, "");
    }

    /**
     * Looks up the stored order with the given offer code.
     */
    public void queryOrder(String offerCode) {
        queryOrderWithOffer(orderNumber, offerCode);
    }

    /**
     * Does nothing if there is no callback or the order number is empty. Otherwise it GETs the
     * order by number and maps PAID, FAILED and UNPAID to onPaid, onPayError("1000") and
     * onPayPending. A missing order or any other status gives no callback, and a network failure
     * is error 1000.
     */
    public void queryOrderWithOffer(String orderNumber, String offerCode) {
        if (callback == null || TextUtils.isEmpty(orderNumber)) {
            return;
        }
        String token;
        try {
            token = Global.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
            token = "";
        }
        GetRequest request = ErrorLogger.getInstance().newGetRequest();
        request.addHeader("auth-token", token);
        request.setUrl(Global.accountManager().getAccount().getInfo().getServiceUrl() + "/third/wallet/orders/v1/" + orderNumber);
        request.addQueryParam("offerCode", offerCode);
        request.enqueue(new ResponseCallback() {

            @Override
            public void onFailure(int i, String s) {
                log.logError("onFailure : " + s, null);
                if (callback != null) {
                    callback.onPayError("1000");
                }
            }

            @Override
            public void onSuccess(int i, String s) {
                log.logInfo("onSuccess : " + s, null);
                OrderResult reply = new Gson().fromJson(s, OrderResult.class);
                if (reply != null && reply.order != null) {
                    if (callback != null) {
                        if (reply.order.status == OrderStatus.PAID) {
                            callback.onPaid(reply.order);
                        } else if (reply.order.status == OrderStatus.FAILED) {
                            callback.onPayError("1000");
                        } else if (reply.order.status == OrderStatus.UNPAID) {
                            callback.onPayPending();
                        }
                    }
                }
            }
        });
    }

    /**
     * Replaces the one shared callback. Requests already in flight report to whichever callback is
     * set when their reply arrives.
     */
    public void setCallback(PaymentCallback callback) {
        this.callback = callback;
    }

    /**
     * Error codes sent in this class are 1000 for network, parse or failed-order errors, 1001 when
     * WeChat is missing, and 1005 for the Alipay QR path. Otherwise the Alipay result status is
     * passed through as the code.
     */
    public interface PaymentCallback {
        void onPaid(Order order);

        void onCancel();

        void onPayPending();

        void onPayError(String errorCode);
    }

    static class InstanceHolder {
        static PaymentService instance = new PaymentService();
    }
}
