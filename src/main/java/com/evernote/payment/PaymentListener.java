/*
 * Receives PaymentManager outcomes: success with CheckoutInfo, pending, cancel, or a coded error.
 */
package com.evernote.payment;

public interface PaymentListener {
    void onPaymentSuccess(CheckoutInfo product);

    void onPending();

    void onCancel2();

    void onPaymentError(String errorCode, String errorDescription);
}
