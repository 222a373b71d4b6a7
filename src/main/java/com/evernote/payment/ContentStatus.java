package com.evernote.payment;

import android.text.TextUtils;
import android.util.Pair;

import app.note.ServiceLevel;

import com.evernote.ui.new_tier.IncentiveListModel;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.ServiceLevelSkuData.ServicePeriodSku;
import com.google.gson.Gson;
import com.obnevio.lightnote.R;

import org.json.JSONObject;

/**
 * The order of the payment screen: the service's catalogue entry for one tier, priced for the
 * chosen period (skuType 0 yearly, 1 monthly) and for one-time or recurring payment.
 */
class ContentStatus {
    private final PaymentFragment fragment;
    private final PaymentInfoModel info;
    private final ServiceLevelSkuData skus;
    final ServiceLevel serviceLevel;
    /** Only recurring SKUs are sold, so auto-renew can't be turned off. */
    final boolean recurringLocked;
    int skuType;
    private boolean recurring;

    String yearlyPrice;
    String monthlyPrice;
    String yearMonthlyPrice;
    String monthMonthlyPrice;
    String yearDiscountText;
    String monthDiscountText;
    String paymentTip;

    ContentStatus(PaymentFragment fragment, ServiceLevel serviceLevel, JSONObject orderInfo) {
        this.fragment = fragment;
        this.serviceLevel = serviceLevel;
        info = new Gson().fromJson(orderInfo.toString(), PaymentInfoModel.class);
        ServiceLevelSkuData data = info.getServiceLevelSkuData(serviceLevel);
        skus = data != null ? data : new Gson().fromJson("{}", ServiceLevelSkuData.class);
        recurringLocked = showRecurring() && !skus.isOneTimeMonthSkuEnable() && !skus.isOneTimeYearSkuEnable();
    }

    boolean isYearly() {
        return skuType == 0;
    }

    void setSkuType(int skuType) {
        this.skuType = skuType;
    }

    void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

    /** The SKU sold for the period, of the chosen kind where there is one. */
    private ServicePeriodSku sku(boolean year) {
        ServicePeriodSku sku = skus.getServicePeriodSku(recurring, year);
        return sku != null ? sku : skus.getServicePeriodSku(!recurring, year);
    }

    String getProductCodes() {
        ServicePeriodSku sku = sku(isYearly());
        return sku == null ? "" : sku.skuCode;
    }

    /** Something is to be paid for the chosen SKU. */
    boolean isSubscription() {
        ServicePeriodSku sku = sku(isYearly());
        return sku != null && sku.realPrice != null && (sku.realPrice.alipay > 0 || sku.realPrice.wxpay > 0);
    }

    boolean hasMonthlyPlan() {
        return skus.isOneTimeMonthSkuEnable() || skus.isRecurringMonthSkuEnable();
    }

    boolean hasYearlyPlan() {
        return skus.isOneTimeYearSkuEnable() || skus.isRecurringYearSkuEnable();
    }

    private boolean recurringPrice(boolean wechat) {
        ServicePeriodSku sku = skus.getServicePeriodSku(true, isYearly());
        return sku != null && sku.selectable && sku.realPrice != null && (wechat ? sku.realPrice.wxpay : sku.realPrice.alipay) > 0;
    }

    boolean supportsWechatRecurring() {
        return recurringPrice(true);
    }

    boolean supportsAlipayRecurring() {
        return recurringPrice(false);
    }

    /** The account renews through WeChat Pay now. */
    boolean prefersWechat() {
        return info.tierData != null && "WXPAY".equals(info.tierData.currentPaymentType);
    }

    boolean showRecurring() {
        return skus.isRecurringMonthSkuEnable() || skus.isRecurringYearSkuEnable();
    }

    /** Sold for the tier, and not paid through an app store. */
    boolean isSupported() {
        return skus.selectable && !info.isFromITunesIOS() && !info.isFromITunesMAC();
    }

    String getUnsupportedDesc() {
        return fragment.getString(R.string.yx_payment_unsupport_itunes);
    }

    /** Appended to the auto-renew label: when the subscription renews. */
    String getRecurringText() {
        ServicePeriodSku sku = skus.getServicePeriodSku(true, isYearly());
        return sku == null || TextUtils.isEmpty(sku.renewalDate) ? "" : " " + sku.renewalDate;
    }

    private static String promotion(IncentiveListModel incentive) {
        Pair<Float, String> best = incentive == null ? null : incentive.getBestDiscountPair();
        return best == null ? null : best.second;
    }

    void computeDiscounts() {
        yearDiscountText = promotion(skus.getIncentiveData(recurring, true));
        monthDiscountText = promotion(skus.getIncentiveData(recurring, false));
        fragment.updateDiscountTips();
    }

    void computeTotals() {
        ServicePeriodSku year = sku(true);
        ServicePeriodSku month = sku(false);
        yearlyPrice = year == null ? null : year.price;
        yearMonthlyPrice = year == null ? null : year.priceAsMonthlyAmount;
        monthlyPrice = month == null ? null : month.price;
        monthMonthlyPrice = month == null ? null : (TextUtils.isEmpty(month.priceAsMonthlyAmount) ? month.price : month.priceAsMonthlyAmount);
    }

    /** The tip under the price: what the chosen SKU costs. */
    void computeFinalPrice() {
        String price = isYearly() ? yearlyPrice : monthlyPrice;
        paymentTip = TextUtils.isEmpty(price) ? null : fragment.getString(R.string.yx_payment_final_price_explanation, price);
        fragment.updatePaymentTip();
    }
}
