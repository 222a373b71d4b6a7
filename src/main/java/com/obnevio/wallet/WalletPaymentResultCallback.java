/*
 * Receives a newly created third-party order and hands its payment payload to the matching payment
 * client. The payInfo string is parsed into a PayInfo object for WeChat or a JSONObject for
 * Alipay, then passed with the activity to PaymentService.
 */
package com.obnevio.wallet;

import android.app.Activity;

import com.google.gson.Gson;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.model.PayInfo;
import pay.PayType;

import org.json.JSONException;
import org.json.JSONObject;

class WalletPaymentResultCallback implements PaymentService.ThirdPartyOrderCallback {

    private final Activity activity;

    WalletPaymentResultCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onOrderCreated(OrderWithPayInfo orderWithPayInfo) {
        // Other pay types fall through both branches, so nothing is launched for them.
        if (orderWithPayInfo.order.payType == PayType.WXPAY_APP) {
            PayInfo wxPayInfo = new Gson().fromJson(orderWithPayInfo.payInfo, PayInfo.class);
            PaymentService.getInstance().payWithWeChat(activity, wxPayInfo);
        } else if (orderWithPayInfo.order.payType == PayType.ALIPAY_APP) {
            try {
                JSONObject aliPayInfo = new JSONObject(orderWithPayInfo.payInfo);
                PaymentService.getInstance().payWithAlipay(activity, aliPayInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOrderFailed() {
    }
}
