/*
 * Posts an app-store purchase to the app's server and returns the server's JSON answer. A static
 * check tells whether a response code from that answer counts as success. ErrorRespCode names the
 * kinds of refusal that ENPurchaseServiceException carries.
 */
package com.evernote.billing;

import android.content.Context;

import com.evernote.client.AppAccountInfo;
import com.evernote.util.HttpHelper;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Hands an app-store purchase to the app's own server, which checks the receipt and upgrades the
 * account; its answer carries responseCode and purchaseState.
 */
public class ENPurchaseServiceClient {

    public enum ErrorRespCode {
        INVALID_RECEIPT, ALREADY_PREMIUM, PREMIUM_PENDING, SUBSCRIPTION_PENDING, UNKNOWN
    }

    /**
     * SUCCESS and ALREADY_PREMIUM both pass. Null or any other code, such as PREMIUM_PENDING,
     * gives false, because equals is called on the literals.
     */
    public static boolean isSuccessfulResponseCode(String responseCode) {
        return "SUCCESS".equals(responseCode) || "ALREADY_PREMIUM".equals(responseCode);
    }

    public JSONObject invokeCompletePurchase(Context context, AppAccountInfo accountInfo, String signedData,
                                             String signature, String sku) throws Exception {
        // A null signature or sku is sent as an empty field, so the form always carries all four
        // fields.
        Request request = HttpHelper.newRequestBuilder(accountInfo.getServiceUrl() + "/third/billing/completePurchase")
                .post(new FormBody.Builder()
                        .add("auth", String.valueOf(accountInfo.getAuthToken()))
                        .add("signedData", signedData)
                        .add("signature", signature == null ? "" : signature)
                        .add("sku", sku == null ? "" : sku)
                        .build())
                .build();
        return HttpHelper.executeForJson(request);
    }
}
