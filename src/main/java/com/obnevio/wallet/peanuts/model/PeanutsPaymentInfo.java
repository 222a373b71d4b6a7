/*
 * Adapts server tier data and SKU data to the BasePaymentInfo queries that a payment screen asks,
 * answering each one from the two public fields. Most answers read tierData.currentPayType,
 * isRenewing or upgradeProBanner. Both fields must be set before any call, since only isITunesPay
 * accepts a null tierData. Banner text getters fall back to an empty string when there is no
 * banner, while the deep link falls back to null.
 */
package com.obnevio.wallet.peanuts.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.Evernote;
import com.evernote.paymentNew.PayTab.base.model.BasePaymentInfo;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.util.AppComponents;
import com.obnevio.lightnote.R;

import pay.PayType;

@Keep
public class PeanutsPaymentInfo extends BasePaymentInfo {
    public PeanutsTierData tierData;
    public PeanutsLevelSkuListModel skuData;
    @Override
    public ServiceLevelSkuData targetSkuData() {
        return skuData.plus;
    }

    @Override
    public boolean isProBannerVisible() {
        // The banner counts as visible whenever the server sent one, even if its text is empty.
        return tierData.upgradeProBanner != null;
    }

    @Override
    public String proBannerContent() {
        return tierData.upgradeProBanner != null ? tierData.upgradeProBanner.bannerContent : "";
    }

    @Override
    public String proBannerPromoContent() {
        return tierData.upgradeProBanner != null ? tierData.upgradeProBanner.promoContent : "";
    }

    @Override
    public String proBannerDeepLink() {
        // Unlike the two text getters, a missing banner gives null here rather than an empty
        // string, so callers must null-check the link.
        return tierData.upgradeProBanner != null ? tierData.upgradeProBanner.bannerLink : null;
    }

    @Override
    public boolean isITunesPay() {
        // Compares against the enum constant's name, so currentPayType must hold exactly the
        // string ITUNES_PAY.
        return tierData != null && TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name());
    }

    @Override
    public String unSupportText() {
        // Only two messages are possible: the iTunes one when the current pay type is ITUNES_PAY,
        // otherwise the one about recurring payments.
        return TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name()) ?
                Evernote.getAppContext().getString(R.string.yx_payment_unsupport_itunes) :
                Evernote.getAppContext().getString(R.string.res_payment_unsupport_recurring);
    }

    @Override
    public boolean isRecurringCheckOn(boolean isSelectRecurring, boolean isChineseUser) {
        // Ignores both arguments, so recurring always shows as checked for this product.
        return true;
    }

    @Override
    public boolean isRecurringEnable(boolean isSelectYearly, boolean isSelectRecurring) {
        // Recurring can be chosen only while no renewal is active; the yearly and recurring
        // selections do not change the answer.
        return !tierData.isRenewing;
    }

    @Override
    public boolean isSupport() {
        // Purchase is supported only when the user isn't paying through iTunes and the account's
        // payment-restricted flag is off. For example, an unrestricted account whose pay type
        // isn't ITUNES_PAY returns true.
        return !TextUtils.equals(tierData.currentPayType, PayType.ITUNES_PAY.name()) &&
                !AppComponents.accountManager().getAccount().getAccountInfo().isPaymentRestricted();
    }

    @Override
    public String redemptionCode() {
        return tierData.redemptionCode;
    }

    @Override
    public String currentPayType() {
        return tierData.currentPayType;
    }

    @Override
    public boolean isCurrentRecurring() {
        return tierData.isRenewing;
    }

    @Override
    public int daysLeft() {
        return tierData.daysLeft;
    }

}
