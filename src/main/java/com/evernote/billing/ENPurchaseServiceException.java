/*
 * Carries which refusal the app's server gave. Its message is the code's name, or "null" when the
 * code is null, through String.valueOf.
 */
package com.evernote.billing;

/** The app's server refused a purchase. */
public class ENPurchaseServiceException extends Exception {
    private final ENPurchaseServiceClient.ErrorRespCode errorCode;

    public ENPurchaseServiceException(ENPurchaseServiceClient.ErrorRespCode errorCode) {
        super(String.valueOf(errorCode));
        this.errorCode = errorCode;
    }

    public ENPurchaseServiceClient.ErrorRespCode getErrorCode() {
        return errorCode;
    }
}
