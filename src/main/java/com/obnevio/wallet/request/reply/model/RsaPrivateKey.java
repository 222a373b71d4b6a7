package com.obnevio.wallet.request.reply.model;

/**
 * The key the wallet service hands out for trade passcodes, valid until expireTime (ms).
 */
public class RsaPrivateKey {

    public String key;
    public long expireTime;
}
