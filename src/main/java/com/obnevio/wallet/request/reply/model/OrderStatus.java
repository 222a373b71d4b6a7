package com.obnevio.wallet.request.reply.model;

/**
 * Where an order stands with the wallet service; its code is its ordinal.
 */
public enum OrderStatus {
    UNPAID, PAID, FAILED, EXPIRED, REFUND;

    public int status() {
        return ordinal();
    }
}
