/*
 * Continues the recharge flow once an order exists by passing its order number to the activity's
 * payment step; a failed order does nothing.
 */
package com.obnevio.wallet;

import com.obnevio.wallet.request.orders.OrderResult;

class WalletRechargeOrderCallback implements PaymentService.OrderCallback {

    private final WalletRechargeActivity activity;

    WalletRechargeOrderCallback(WalletRechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOrderCreated(OrderResult orderResult) {
        activity.startPayment(orderResult.order.orderNumber);
    }

    @Override
    public void onOrderFailed() {
    }
}
