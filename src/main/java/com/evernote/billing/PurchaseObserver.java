package com.evernote.billing;

/** A screen that follows the purchase in progress. */
public interface PurchaseObserver {
    void onError(Exception ex);

    void postPurchaseStateChange(Consts.PurchaseState purchaseState, String productId, int quantity,
                                 long purchaseTime, String developerPayload, String responseCode);
}
