package com.obnevio.wallet.request.orders;

import com.obnevio.wallet.request.reply.model.Order;

/**
 * The wallet service's answer about one order: a result code ("PAY_FAILED" when a balance payment
 * failed) and the order as it now stands.
 */
public class OrderResult {

    public String code;
    public Order order;
}
