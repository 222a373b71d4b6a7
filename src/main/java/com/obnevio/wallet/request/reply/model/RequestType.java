package com.obnevio.wallet.request.reply.model;

/**
 * Which client a wallet request comes from; sent as its ordinal.
 */
public enum RequestType {
    UNDEFINED, YX_CLIENT
}
