package com.obnevio.wallet.request.reply.model;

/**
 * What an order buys; its code is its ordinal.
 */
public enum OrderType {
    UNDEFINED, BALANCE_DEPOSIT, MEMBERSHIP, TRANSCRIPTION, RESOURCE_PACK, FEATURE;

    public int type() {
        return ordinal();
    }
}
