/*
 * Holds the single SKU entry, plus, which PeanutsPaymentInfo returns as the purchase target.
 */
package com.obnevio.wallet.peanuts.model;

import androidx.annotation.Keep;

import com.evernote.ui.new_tier.ServiceLevelSkuData;

@Keep
public class PeanutsLevelSkuListModel {

    public ServiceLevelSkuData plus;

}
