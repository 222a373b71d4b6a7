/*
 * Plain data holder for the user's current tier; @Keep stops the code shrinker from renaming or
 * removing the class and its fields.
 */
package com.obnevio.wallet.peanuts.model;

import androidx.annotation.Keep;

@Keep
public class PeanutsTierData {

    public String currentServiceLevel;
    public String currentServicePeriod;
    public boolean canCancel;
    public boolean paywallEligible;
    public String defaultPaymentMethod;
    public String currentPayType;
    public boolean isRenewing;
    public int daysLeft;
    public String expireDate;
    public String redemptionCode;
    public int creditPlan;
    /**
     * Null means no upgrade banner, and PeanutsPaymentInfo reads it that way.
     */
    public UpgradeProBanner upgradeProBanner;
}
