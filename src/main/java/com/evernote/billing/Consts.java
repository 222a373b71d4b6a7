package com.evernote.billing;

/** The app store's billing codes. */
public final class Consts {

    private Consts() {
    }

    /** In the order of the numeric codes the billing service returns (0 is RESULT_OK). */
    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR, RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED
    }

    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED, PENDING
    }
}
