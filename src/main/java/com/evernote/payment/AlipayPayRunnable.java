/*
 * Runs the blocking Alipay SDK payV2 call off the main thread using the order's "orderStr". It
 * then posts the result map to PaymentManager's handler as message 1, where the status is checked.
 */
package com.evernote.payment;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

/**
 * alipay pay
 */
class AlipayPayRunnable implements Runnable {
    final PaymentManager paymentManager;
    final Activity activity;
    final JSONObject orderInfo;

    AlipayPayRunnable(PaymentManager paymentManager, Activity activity, JSONObject orderInfo) {
        this.paymentManager = paymentManager;
        this.activity = activity;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(activity);
        // The second argument false asks the SDK not to show its own loading indicator.
        Map<String, String> result = alipay.payV2(orderInfo.optString("orderStr"), false);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = result;
        paymentManager.handler.sendMessage(msg);
    }
}
