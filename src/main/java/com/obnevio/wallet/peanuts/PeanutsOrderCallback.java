/*
 * Takes the result of order creation on the pack payment screen. A valid order number goes on to
 * the activity's createOrder; otherwise dialog 2 is removed, and a failed creation removes dialog
 * 1.
 */
package com.obnevio.wallet.peanuts;

import android.text.TextUtils;

import com.obnevio.wallet.PaymentService;
import com.obnevio.wallet.WalletManager;
import com.obnevio.wallet.request.orders.OrderResult;

import java.util.Objects;

class PeanutsOrderCallback implements PaymentService.OrderCallback {

    private final ResPackPaymentActivity activity;

    PeanutsOrderCallback(ResPackPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOrderCreated(OrderResult orderResult) {
        // Orders without an order number stop here, and the payment button's dialog 2 is removed.
        if (orderResult.order != null && !TextUtils.isEmpty(orderResult.order.orderNumber)) {
            //余额支付
            if (activity.balanceRadio.isChecked()) {
                // When balance payment is chosen, this requires a wallet manager instance; a null
                // instance throws NullPointerException here.
                Objects.requireNonNull(WalletManager.getInstance());
            }
            activity.createOrder(orderResult.order.orderNumber);
        } else {
            activity.betterRemoveDialog(2);
        }
    }

    @Override
    public void onOrderFailed() {
        activity.betterRemoveDialog(1);
    }
}
