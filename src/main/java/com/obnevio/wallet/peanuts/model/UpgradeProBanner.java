/*
 * Text and link for the upgrade banner; PeanutsPaymentInfo reads bannerContent, promoContent and
 * bannerLink.
 */
package com.obnevio.wallet.peanuts.model;

import androidx.annotation.Keep;

@Keep
public class UpgradeProBanner {

    public String bannerContent;
    public String promoContent;
    public String buttonContent;
    public String bannerLink;
}
