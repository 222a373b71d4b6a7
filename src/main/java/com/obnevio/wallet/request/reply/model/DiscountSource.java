package com.obnevio.wallet.request.reply.model;

/**
 * Where an order's discount came from; its code is its ordinal.
 */
public enum DiscountSource {
    NONE, COUPON, PROMOTION;

    public int source() {
        return ordinal();
    }
}
