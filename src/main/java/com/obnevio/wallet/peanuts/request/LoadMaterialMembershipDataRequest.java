/*
 * Request body for loading membership data; platform starts as PLATFORM_UN_ITUNES unless a caller
 * overwrites it.
 */
package com.obnevio.wallet.peanuts.request;

import androidx.annotation.Keep;

import com.obnevio.wallet.request.reply.model.ClientType;

@Keep
public class LoadMaterialMembershipDataRequest {
    public String platform="PLATFORM_UN_ITUNES";
    public String promoCode;
    public ClientType clientType;
}
