/*
 * Process-wide singleton that routes a WeChat Pay result code to the payment flow that started the
 * payment. Callers pick the flow with setPaymentMode or setWalletMode before paying.
 * handlePayResult then sends success to an order query, a user cancel to a cancel notice and any
 * other code to an error notice in that flow. mode starts at 0, so the PaymentManager path is used
 * when no setter has been called.
 */
package com.obnevio.wxapi;

import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.payment.PaymentManager;
import com.evernote.util.AppComponents;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.obnevio.wallet.PaymentService;

public class PayResultHandler {

    /**
     * The holder class is initialized on the first getInstance call, so the JVM's class
     * initialization creates the instance lazily and only once.
     */
    static class SingletonHolder {
        static final PayResultHandler instance = new PayResultHandler();
    }

    // 0：PaymentManager 支付，1：钱包支付
    private int mode;

    private PayResultHandler() {
    }

    public static PayResultHandler getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * code is the WeChat errCode. For example, 0 queries the order, ERR_USER_CANCEL takes the
     * cancel branch, and any other value is reported as an error, and only the error branches use
     * extra.
     */
    public void handlePayResult(int code, String extra) {
        switch (code) {
            case 0:
                if (mode == 0) {
                    PaymentManager.getInstance(AppComponents.accountManager().getAccount().getAccountInfo()).queryOrderZero();
                } else if (mode == 1) {
                    PaymentService.getInstance().queryCurrentOrder();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (mode == 0) {
                    PaymentManager.getInstance(AppComponents.accountManager().getAccount().getAccountInfo()).onCancel();
                    // Only the PaymentManager flow records the cancel in analytics.
                    AnalyticsTracker.trackEvent(
                            "payment",
                            "pay_fail_canceltopay",
                            "android",
                            null
                    );
                } else if (mode == 1) {
                    PaymentService.getInstance().notifyCancelled();
                }
                break;
            default:
                if (mode == 0) {
                    PaymentManager.getInstance(AppComponents.accountManager().getAccount().getAccountInfo()).notifyError(String.valueOf(code), extra);
                } else if (mode == 1){
                    PaymentService.getInstance().notifyFailure(extra);
                }
                break;
        }
    }

    public void setPaymentMode() {
        mode = 0;
    }

    public void setWalletMode() {
        mode = 1;
    }

}
