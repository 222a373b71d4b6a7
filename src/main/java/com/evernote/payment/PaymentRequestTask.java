/*
 * Sends a GET with the auth token in an auth header to the service's payment-config endpoint and
 * returns the JSON answer as is. The activity is held only weakly, so the task does not keep it
 * alive.
 */
package com.evernote.payment;

import android.app.Activity;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.HttpHelper;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * Asks the server which checkout the account gets; its answer carries isNewPaymentEnabled.
 */
class PaymentRequestTask implements Callable<JSONObject> {
    final WeakReference<Activity> activity;
    final AppAccountInfo accountInfo;

    PaymentRequestTask(WeakReference<Activity> activity, AppAccountInfo accountInfo) {
        this.activity = activity;
        this.accountInfo = accountInfo;
    }

    @Override
    public JSONObject call() throws Exception {
        // String.valueOf turns a null token into the text "null", so the header call receives a
        // non-null value.
        return HttpHelper.executeForJson(HttpHelper.newRequestBuilder(
                accountInfo.getServiceUrl() + "/third/payment/AndroidPaymentConfig")
                .header("auth", String.valueOf(accountInfo.getAuthToken())).build());
    }
}
