/*
 * Parcelable holder of one IncentiveModel per payment way, with lookups that return empty strings
 * instead of null. Most accessors turn a PaymentWay into a model through
 * findIncentiveModelByPaymentWay, which falls back to alipay, and then read one string field.
 * getBestDiscountPair compares only the alipay and wxpay discounts, parsing them with
 * parseFloatWrapper.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;

import app.log.AppLogger;

@Keep
public class IncentiveListModel implements Parcelable {

    /**
     * Incentive for each payment way; any of them may be null, which the string getters turn into
     * "".
     */
    public IncentiveModel alipay;
    public IncentiveModel wxpay;
    public IncentiveModel balancepay;
    // 优惠类型对应的名称
    private static final String INCENTIVE_TYPE_SAVINGS = "SAVINGS";
    private static final String INCENTIVE_TYPE_BONUS = "BONUS";
    private static final String INCENTIVE_TYPE_TRIAL = "TRIAL";
    private static final AppLogger LOGGER = AppLogger.forClass(IncentiveListModel.class);

    public static final Creator<IncentiveListModel> CREATOR = new Creator<IncentiveListModel>() {
        @Override
        public IncentiveListModel createFromParcel(Parcel in) {
            return new IncentiveListModel(in);
        }

        @Override
        public IncentiveListModel[] newArray(int size) {
            return new IncentiveListModel[size];
        }
    };

    /**
     * Reads alipay, wxpay and balancepay in exactly the order writeToParcel writes them; swapping
     * two lines would attach incentives to the wrong payment way.
     */
    protected IncentiveListModel(Parcel in) {
        alipay = in.readParcelable(IncentiveModel.class.getClassLoader());
        wxpay = in.readParcelable(IncentiveModel.class.getClassLoader());
        balancepay = in.readParcelable(IncentiveModel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses a discount string, but logs and returns 10 when parsing throws, null included; for
     * example "7.5" gives 7.5 and "abc" gives 10.
     */
    private Float parseFloatWrapper(String inputString) {
        float parseResult;
        try {
            parseResult = Float.parseFloat(inputString);
        } catch (Exception e) {
            LOGGER.e("::parseFloatWrapper got an exception when parse " + inputString);
            parseResult = 10f;
        }
        return parseResult;
    }


    /**
     * Maps WX_PAY, ALI_PAY and BALANCE_PAY to their fields; any other value, including null,
     * returns alipay.
     */
    public IncentiveModel findIncentiveModelByPaymentWay(PaymentWay paymentWay) {
        if (paymentWay == PaymentWay.WX_PAY) {
            return this.wxpay;
        } else if (paymentWay == PaymentWay.ALI_PAY) {
            return this.alipay;
        } else if (paymentWay == PaymentWay.BALANCE_PAY) {
            return this.balancepay;
        }

        return this.alipay;
    }

    /**
     * Builds a (value, promotion name) pair for alipay and wxpay when both strings are non-empty.
     * It returns the pair with the smaller value, or alipay on a tie, or null if neither pair was
     * built; balancepay is never considered. Example: alipay "8.5" and wxpay "9" give compare(8.5,
     * 9) < 0, so the alipay pair is returned.
     */
    public Pair<Float, String> getBestDiscountPair() {

        Pair<Float, String> firstPair = null;
        Pair<Float, String> secondPair = null;

        if (this.alipay != null) {
            if (!TextUtils.isEmpty(this.alipay.discountedValue) && !TextUtils.isEmpty(this.alipay.promotionName)) {
                firstPair = new Pair<>(parseFloatWrapper(this.alipay.discountedValue), this.alipay.promotionName);
            }

        }
        if (this.wxpay != null) {
            if (!TextUtils.isEmpty(this.wxpay.discountedValue) && !TextUtils.isEmpty(this.wxpay.promotionName)) {
                secondPair = new Pair<>(parseFloatWrapper(this.wxpay.discountedValue), this.wxpay.promotionName);
            }
        }

        if (firstPair != null && secondPair != null) {
            if (Float.compare(firstPair.first, secondPair.first) > 0) {
                return secondPair;
            }
            return firstPair;
        } else if (firstPair != null) {
            return firstPair;
        } else {
            return secondPair;
        }
    }

    public String getBonus(PaymentWay paymentWay) {

        final IncentiveModel incentiveModel = findIncentiveModelByPaymentWay(paymentWay);
        return (incentiveModel == null || TextUtils.isEmpty(incentiveModel.bonus)) ?
                "" : incentiveModel.bonus;
    }


    /**
     * 获得赠送周期
     */
    public String getBonusPeriodDesc(PaymentWay paymentWay) {
        // Only BONUS-type incentives have a period; any other type returns "" before the period is
        // read, and the model must be non-null for that check.
        String bonusDesc = "";
        final IncentiveModel incentiveModel = findIncentiveModelByPaymentWay(paymentWay);
        if (!isIncentiveTypeBonus(incentiveModel)) return bonusDesc;

        if (incentiveModel != null) {
            // For example, an amount of 12 with the unit "months" gives "12 months" outside the
            // Chinese mainland locale; an amount of 0 or an empty unit gives "".
            bonusDesc = incentiveModel.getBonusPeriodAmount();
        }
        return TextUtils.isEmpty(bonusDesc) ? "" : bonusDesc;
    }


    /**
     * Takes the model directly instead of a PaymentWay; a null model or an empty price gives "",
     * and the next two getters do the same.
     */
    public String getDiscountedPrice(IncentiveModel incentiveModel) {
        return (incentiveModel == null || TextUtils.isEmpty(incentiveModel.discountedPrice)) ?
                "" : incentiveModel.discountedPrice;
    }

    public String getDiscountedPriceAsMonthly(IncentiveModel incentiveModel) {
        return (incentiveModel == null || TextUtils.isEmpty(incentiveModel.discountedPriceAsMonthly)) ?
                "" : incentiveModel.discountedPriceAsMonthly;
    }


    public String getDiscountedValue(IncentiveModel incentiveModel) {
        return (incentiveModel == null || TextUtils.isEmpty(incentiveModel.discountedValue)) ?
                "" : incentiveModel.discountedValue;
    }

    /**
     * Resolves the model through findIncentiveModelByPaymentWay, so an unmatched payment way reads
     * alipay's value.
     */
    public String getDiscountedValue(PaymentWay paymentWay) {
        final IncentiveModel incentiveModel = findIncentiveModelByPaymentWay(paymentWay);
        return getDiscountedValue(incentiveModel);
    }

    public String getPromotionName(PaymentWay paymentWay) {
        final IncentiveModel incentiveModel = findIncentiveModelByPaymentWay(paymentWay);
        return (incentiveModel == null || TextUtils.isEmpty(incentiveModel.promotionName)) ?
                "" : incentiveModel.promotionName;
    }

    /**
     * TextUtils.equals treats a null incentiveType as unequal, so it matches none of the three
     * types; the model itself must be non-null.
     */
    public boolean isIncentiveTypeBonus(final IncentiveModel incentiveModel) {
        return TextUtils.equals(incentiveModel.incentiveType, INCENTIVE_TYPE_BONUS);
    }

    public boolean isIncentiveTypeSavings(final IncentiveModel incentiveModel) {
        return TextUtils.equals(incentiveModel.incentiveType, INCENTIVE_TYPE_SAVINGS);
    }

    public boolean isIncentiveTypeTrial(final IncentiveModel incentiveModel) {
        return TextUtils.equals(incentiveModel.incentiveType, INCENTIVE_TYPE_TRIAL);
    }

    /**
     * The order must mirror the parcel constructor; a null model is written by writeParcelable and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.alipay, flags);
        dest.writeParcelable(this.wxpay, flags);
        dest.writeParcelable(this.balancepay, flags);
    }
}
