package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.Keep;

import java.util.Collection;

/**
 * The SKUs of one tier: one-time and recurring purchases, each for a month and for a year. The
 * (recurring, year) pair picks one of the four; any of them may be missing.
 */
@Keep
public class ServiceLevelSkuData implements Parcelable {
    public String promotionName;
    public boolean selectable;
    public PeriodSkus oneTime;
    public PeriodSkus recurring;

    public static final Creator<ServiceLevelSkuData> CREATOR = new Creator<ServiceLevelSkuData>() {
        @Override
        public ServiceLevelSkuData createFromParcel(Parcel in) {
            return new ServiceLevelSkuData(in);
        }

        @Override
        public ServiceLevelSkuData[] newArray(int size) {
            return new ServiceLevelSkuData[size];
        }
    };

    protected ServiceLevelSkuData(Parcel in) {
        promotionName = in.readString();
        selectable = in.readInt() != 0;
        oneTime = in.readParcelable(PeriodSkus.class.getClassLoader());
        recurring = in.readParcelable(PeriodSkus.class.getClassLoader());
    }

    /**
     * Null when that SKU is not sold.
     */
    public ServicePeriodSku getServicePeriodSku(boolean isRecurring, boolean isYear) {
        PeriodSkus skus = isRecurring ? recurring : oneTime;
        if (skus == null) {
            return null;
        }
        return isYear ? skus.yearSku : skus.monthSku;
    }

    /**
     * A SKU can be bought when it is there and selectable.
     */
    private boolean isEnabled(boolean isRecurring, boolean isYear) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        return sku != null && sku.selectable;
    }

    public boolean isOneTimeMonthSkuEnable() {
        return isEnabled(false, false);
    }

    public boolean isOneTimeYearSkuEnable() {
        return isEnabled(false, true);
    }

    public boolean isRecurringMonthSkuEnable() {
        return isEnabled(true, false);
    }

    public boolean isRecurringYearSkuEnable() {
        return isEnabled(true, true);
    }

    /**
     * Whether the recurring box starts checked: the recurring SKU of that period is the one the
     * server selected.
     */
    public boolean isRecurringMonth() {
        ServicePeriodSku sku = getServicePeriodSku(true, false);
        return sku != null && sku.selected;
    }

    public boolean isRecurringYear() {
        ServicePeriodSku sku = getServicePeriodSku(true, true);
        return sku != null && sku.selected;
    }

    /**
     * Null when the SKU or its incentives are missing.
     */
    public IncentiveListModel getIncentiveData(boolean isRecurring, boolean isYear) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        return sku == null ? null : sku.incentive;
    }

    public IncentiveListModel getOneTimeMonthSkuIncentiveData() {
        return getIncentiveData(false, false);
    }

    public IncentiveListModel getOneTimeYearSkuIncentiveData() {
        return getIncentiveData(false, true);
    }

    public IncentiveListModel getRecurringMonthSkuIncentiveData() {
        return getIncentiveData(true, false);
    }

    public IncentiveListModel getRecurringYearSkuIncentiveData() {
        return getIncentiveData(true, true);
    }

    /**
     * A missing SKU costs 0 in every way, so no way is offered for it.
     */
    private SkuRealPrice realPrice(boolean isRecurring, boolean isYear) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        return sku == null || sku.realPrice == null ? new SkuRealPrice() : sku.realPrice;
    }

    public SkuRealPrice getOneTimeMonthSkuRealPrice() {
        return realPrice(false, false);
    }

    public SkuRealPrice getOneTimeYearSkuRealPrice() {
        return realPrice(false, true);
    }

    public SkuRealPrice getRecurringMonthSkuRealPrice() {
        return realPrice(true, false);
    }

    public SkuRealPrice getRecurringYearSkuRealPrice() {
        return realPrice(true, true);
    }

    public int getSkuRealPrice(boolean isRecurring, boolean isYear, PaymentWay paymentWay) {
        return realPrice(isRecurring, isYear).getPriceByPaymentWay(paymentWay);
    }

    /**
     * The displayed price, or the price per month when asMonthly; "" when the SKU is missing.
     */
    private String price(boolean isRecurring, boolean isYear, boolean asMonthly) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        String price = sku == null ? null : asMonthly ? sku.priceAsMonthlyAmount : sku.price;
        return price == null ? "" : price;
    }

    public String getOneTimeMonthSkuPrice() {
        return price(false, false, false);
    }

    public String getOneTimeYearSkuPrice() {
        return price(false, true, false);
    }

    public String getRecurringMonthSkuPrice() {
        return price(true, false, false);
    }

    public String getRecurringYearSkuPrice() {
        return price(true, true, false);
    }

    public String getOneTimeYearSkuPriceAsMonthly() {
        return price(false, true, true);
    }

    public String getRecurringYearSkuPriceAsMonthly() {
        return price(true, true, true);
    }

    /**
     * The year SKU's discounted price per month for the payment way; "" without a discount.
     */
    public String getOneTimeYearSkuIncentivePriceAsMonthly(PaymentWay paymentWay) {
        return incentivePriceAsMonthly(false, paymentWay);
    }

    public String getRecurringYearSkuIncentivePriceAsMonthly(PaymentWay paymentWay) {
        return incentivePriceAsMonthly(true, paymentWay);
    }

    private String incentivePriceAsMonthly(boolean isRecurring, PaymentWay paymentWay) {
        IncentiveListModel incentive = getIncentiveData(isRecurring, true);
        return incentive == null ? ""
                : incentive.getDiscountedPriceAsMonthly(incentive.findIncentiveModelByPaymentWay(paymentWay));
    }

    public String getSkuCode(boolean isRecurring, boolean isYear) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        return sku == null ? null : sku.skuCode;
    }

    /**
     * The incentive of that payment way for the SKU, or null.
     */
    private IncentiveModel incentiveModel(boolean isRecurring, boolean isYear, PaymentWay paymentWay) {
        IncentiveListModel incentive = getIncentiveData(isRecurring, isYear);
        return incentive == null ? null : incentive.findIncentiveModelByPaymentWay(paymentWay);
    }

    /**
     * Whether the SKU is sold at a discounted price in that payment way.
     */
    public boolean isRecurringServicePeriodSkuDiscount(boolean isRecurring, boolean isYear, PaymentWay paymentWay) {
        IncentiveModel model = incentiveModel(isRecurring, isYear, paymentWay);
        return model != null && !TextUtils.isEmpty(model.discountedPrice);
    }

    /**
     * The period the purchase adds with its bonus (HTML), "" without a bonus; callers then show
     * twelve months or one month.
     */
    public String geSkuPeriodCount(boolean isRecurring, PaymentWay paymentWay, boolean isYear) {
        IncentiveListModel incentive = getIncentiveData(isRecurring, isYear);
        return incentive == null ? "" : incentive.getBonus(paymentWay);
    }

    /**
     * The date the service runs to once paid: the incentive's date for the payment way, else the
     * SKU's, else "".
     */
    public String getProperRenewalDate(ServicePeriodSku sku, PaymentWay paymentWay) {
        if (sku == null) {
            return "";
        }
        IncentiveModel model = sku.incentive == null ? null : sku.incentive.findIncentiveModelByPaymentWay(paymentWay);
        if (model != null && !TextUtils.isEmpty(model.renewalDate)) {
            return model.renewalDate;
        }
        return sku.renewalDate == null ? "" : sku.renewalDate;
    }

    /**
     * What is left of the current tier, credited against this SKU in that payment way; "" when
     * nothing is credited.
     */
    public String getCreditAmount(boolean isYear, boolean isRecurring, PaymentWay paymentWay) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        if (sku == null || sku.creditAmount == null) {
            return "";
        }
        String credit = sku.creditAmount.getCreadit(paymentWay == PaymentWay.WX_PAY);
        return credit == null ? "" : credit;
    }

    /**
     * The discount (e.g. "8.5") the credit gives in that payment way; "" when none.
     */
    public String creditDiscountValue(boolean isYear, boolean isRecurring, PaymentWay paymentWay) {
        ServicePeriodSku sku = getServicePeriodSku(isRecurring, isYear);
        if (sku == null || sku.creditAmount == null) {
            return "";
        }
        String value = paymentWay == PaymentWay.WX_PAY
                ? sku.creditAmount.wxpayDiscountedValue : sku.creditAmount.alipayDiscountedValue;
        return value == null ? "" : value;
    }

    /**
     * The partner products offered with the SKU in that payment way, or null.
     */
    public BundledProducts getBundledProducts(boolean isRecurring, PaymentWay paymentWay, boolean isYear) {
        IncentiveModel model = incentiveModel(isRecurring, isYear, paymentWay);
        return model == null ? null : model.bundledProducts;
    }

    /**
     * " + name" for each offered product whose code is selected; "" when none is.
     */
    public String getSelectedBundleProductsDesc(boolean isRecurring, PaymentWay paymentWay, boolean isYear,
                                                Collection<String> selectedProductCodes) {
        BundledProducts bundle = getBundledProducts(isRecurring, paymentWay, isYear);
        if (bundle == null || bundle.products == null) {
            return "";
        }
        StringBuilder desc = new StringBuilder();
        for (BundledProducts.Product product : bundle.products) {
            if (selectedProductCodes.contains(product.productCode) && !TextUtils.isEmpty(product.promotionName)) {
                desc.append(" + ").append(Html.fromHtml(product.promotionName).toString());
            }
        }
        return desc.toString();
    }

    /**
     * The same list, shown after the price to be paid.
     */
    public String getSelectedBundleProductsPriceDesc(boolean isRecurring, PaymentWay paymentWay, boolean isYear,
                                                     Collection<String> selectedProductCodes) {
        return getSelectedBundleProductsDesc(isRecurring, paymentWay, isYear, selectedProductCodes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(promotionName);
        dest.writeInt(selectable ? 1 : 0);
        dest.writeParcelable(oneTime, flags);
        dest.writeParcelable(recurring, flags);
    }

    /**
     * The month and the year SKU of one kind of purchase.
     */
    @Keep
    public static class PeriodSkus implements Parcelable {
        public ServicePeriodSku monthSku;
        public ServicePeriodSku yearSku;

        public static final Creator<PeriodSkus> CREATOR = new Creator<PeriodSkus>() {
            @Override
            public PeriodSkus createFromParcel(Parcel in) {
                return new PeriodSkus(in);
            }

            @Override
            public PeriodSkus[] newArray(int size) {
                return new PeriodSkus[size];
            }
        };

        protected PeriodSkus(Parcel in) {
            monthSku = in.readParcelable(ServicePeriodSku.class.getClassLoader());
            yearSku = in.readParcelable(ServicePeriodSku.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(monthSku, flags);
            dest.writeParcelable(yearSku, flags);
        }
    }

    /**
     * One SKU: its code, displayed prices, the amounts charged, incentives and credit.
     */
    @Keep
    public static class ServicePeriodSku implements Parcelable {
        public String skuCode;
        public String price;
        public String priceAsMonthlyAmount;
        public String renewalDate;
        public boolean selectable;
        public boolean selected;
        public SkuRealPrice realPrice;
        public IncentiveListModel incentive;
        public CreditAmount creditAmount;

        public static final Creator<ServicePeriodSku> CREATOR = new Creator<ServicePeriodSku>() {
            @Override
            public ServicePeriodSku createFromParcel(Parcel in) {
                return new ServicePeriodSku(in);
            }

            @Override
            public ServicePeriodSku[] newArray(int size) {
                return new ServicePeriodSku[size];
            }
        };

        protected ServicePeriodSku(Parcel in) {
            skuCode = in.readString();
            price = in.readString();
            priceAsMonthlyAmount = in.readString();
            renewalDate = in.readString();
            selectable = in.readInt() != 0;
            selected = in.readInt() != 0;
            realPrice = in.readParcelable(SkuRealPrice.class.getClassLoader());
            incentive = in.readParcelable(IncentiveListModel.class.getClassLoader());
            creditAmount = in.readParcelable(CreditAmount.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(skuCode);
            dest.writeString(price);
            dest.writeString(priceAsMonthlyAmount);
            dest.writeString(renewalDate);
            dest.writeInt(selectable ? 1 : 0);
            dest.writeInt(selected ? 1 : 0);
            dest.writeParcelable(realPrice, flags);
            dest.writeParcelable(incentive, flags);
            dest.writeParcelable(creditAmount, flags);
        }
    }

    /**
     * The credit for what is left of the current tier, as text per payment way, with the discount
     * it amounts to.
     */
    @Keep
    public static class CreditAmount implements Parcelable {
        public String alipay;
        public String alipayDiscountedValue;
        public String wxpay;
        public String wxpayDiscountedValue;

        public static final Creator<CreditAmount> CREATOR = new Creator<CreditAmount>() {
            @Override
            public CreditAmount createFromParcel(Parcel in) {
                return new CreditAmount(in);
            }

            @Override
            public CreditAmount[] newArray(int size) {
                return new CreditAmount[size];
            }
        };

        protected CreditAmount(Parcel in) {
            alipay = in.readString();
            alipayDiscountedValue = in.readString();
            wxpay = in.readString();
            wxpayDiscountedValue = in.readString();
        }

        /**
         * The WeChat Pay credit when wechat, else the Alipay one.
         */
        public String getCreadit(boolean wechat) {
            return wechat ? wxpay : alipay;
        }

        public boolean isCredited(boolean wechat) {
            return !TextUtils.isEmpty(getCreadit(wechat));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(alipay);
            dest.writeString(alipayDiscountedValue);
            dest.writeString(wxpay);
            dest.writeString(wxpayDiscountedValue);
        }
    }
}
