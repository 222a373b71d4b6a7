/*
 * Reply that carries one RsaPrivateKey in rsakey.
 */
package com.obnevio.wallet.request.reply.account;

import com.obnevio.wallet.request.reply.model.RsaPrivateKey;

public class GetRsaPrivateKeyReply {

    public RsaPrivateKey rsakey;
}
