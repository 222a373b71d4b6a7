/*
 * Keeps one account's purchase state in its own preferences file, named after the user id, so
 * accounts on one device never see each other's purchases. A purchase moves through flags. Asking
 * the store records the SKU and sets the store-pending flag. A store error clears both. The
 * server-pending flag stays set while the receipt waits for the server, and success clears it
 * together with the resend failure count. Writes use apply, so a value reads back at once while it
 * reaches disk later.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.AppUpgrader;

import java.util.Map;

/**
 * Where an account's app-store purchase stands: asked of the store, answered by it and waiting
 * for the app's server, or waiting to be consumed; with the receipt needed to send it again.
 */
public class BillingPreference {
    private static final String REQUEST_SKU = "last_purchase_request_sku";
    private static final String CONSUMABLE = "last_purchase_request_consumable";
    private static final String PENDING_GOOGLE = "pending_google_response";
    private static final String PENDING_EVERNOTE = "pending_evernote_processing";
    private static final String TOKEN_TO_CONSUME = "purchase_token_to_consume";
    private static final String SKU_PURCHASED = "sku_purchased";
    private static final String SKU_PRICE = "sku_purchase_price";
    private static final String TRANSACTION_ID = "transaction_id";
    private static final String SIGNED_DATA = "signed_data";
    private static final String SIGNATURE = "signature";
    private static final String RESEND_FAILURES = "google_resend_failure_count";

    private final SharedPreferences prefs;

    public BillingPreference(Context context, Account account) {
        prefs = context.getSharedPreferences("billing_" + account.getUserId(), Context.MODE_PRIVATE);
    }

    /** Takes over the values of the billing file all accounts once shared. */
    public void loadAll(Map<String, ?> values) {
        AppUpgrader.putAllPreferences(prefs, values);
    }

    public void setLastPurchaseRequestSku(String sku) {
        // The SKU and the store-pending flag go in one edit, so a reader never sees one without
        // the other.
        prefs.edit().putString(REQUEST_SKU, sku).putBoolean(PENDING_GOOGLE, true).apply();
    }

    public String getLastPurchaseRequestSku() {
        return prefs.getString(REQUEST_SKU, null);
    }

    public boolean isLastPurchaseRequestSkuConsumable() {
        return prefs.getBoolean(CONSUMABLE, false);
    }

    public boolean isPurchasePendingGoogleResponse() {
        return prefs.getBoolean(PENDING_GOOGLE, false);
    }

    public void onGooglePurchaseErrorResponse() {
        prefs.edit().putBoolean(PENDING_GOOGLE, false).remove(REQUEST_SKU).apply();
    }

    public void setBillingPendingStatus() {
        prefs.edit().putBoolean(PENDING_EVERNOTE, true).apply();
    }

    public boolean isPurchasePendingEvernoteProcessing(AppAccountInfo accountInfo) {
        return prefs.getBoolean(PENDING_EVERNOTE, false);
    }

    public void onGooglePurchaseSuccessAtEvernote() {
        // Resetting the failure count here lets the next pending purchase count its resends from
        // zero.
        prefs.edit().putBoolean(PENDING_EVERNOTE, false).putInt(RESEND_FAILURES, 0).apply();
    }

    public boolean isPurchasePendingConsumption() {
        // True only when a token is stored and the server-pending flag is clear, so a purchase the
        // server has not yet taken is not reported as ready to consume.
        return prefs.getString(TOKEN_TO_CONSUME, null) != null && !prefs.getBoolean(PENDING_EVERNOTE, false);
    }

    public String getLastPurchaseTokenToConsume() {
        return prefs.getString(TOKEN_TO_CONSUME, null);
    }

    public void onConsumePurchaseSuccess() {
        prefs.edit().remove(TOKEN_TO_CONSUME).apply();
    }

    /**
     * This getter and the receipt getters below it return null until a value has been stored under
     * their key.
     */
    public String getSkuPurchased() {
        return prefs.getString(SKU_PURCHASED, null);
    }

    public String getSkuPurchasePrice() {
        return prefs.getString(SKU_PRICE, null);
    }

    public String getTransactionId() {
        return prefs.getString(TRANSACTION_ID, null);
    }

    public String getSignedData() {
        return prefs.getString(SIGNED_DATA, null);
    }

    public String getSignature() {
        return prefs.getString(SIGNATURE, null);
    }

    public void setGoogleResendFailureCount(int count) {
        prefs.edit().putInt(RESEND_FAILURES, count).apply();
    }
}
