/*
 * Receives the server's answer to a purchase: either its state, SKU, time, payload and response
 * code, or the exception for a refusal.
 */
package com.evernote.billing;

import android.content.Context;

import com.evernote.client.AppAccountInfo;

/** Told how the app's server answered a purchase. */
public interface PurchaseCompletedCallback {
    void onPurchaseCompleted(Context context, AppAccountInfo accountInfo, Consts.PurchaseState purchaseState,
                             String sku, long purchaseTime, String developerPayload, String responseCode);

    void onENPurchaseServiceException(AppAccountInfo accountInfo, ENPurchaseServiceException exception);
}
