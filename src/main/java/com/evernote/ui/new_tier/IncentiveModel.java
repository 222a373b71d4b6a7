/*
 * Parcelable value object holding one payment way's incentive terms, mostly as strings, with ints
 * for period amounts and a nested BundledProducts. The parcel constructor and writeToParcel move
 * all nineteen fields in one fixed sequence. getBonusPeriodAmount is the only derived value: it
 * joins periodAmount and periodUnit into display text.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.util.LocaleUtil;

@Keep
public class IncentiveModel implements Parcelable {
    /**
     * Public fields read directly by IncentiveListModel; strings may be null or empty, and its
     * getters map both to "".
     */
    public String periodUnit;
    public int periodAmount;
    public String promotionPeriodUnit;
    public int promotionPeriodAmount;
    public String promotionName;
    public String discountedValue;
    public String discountedPriceAsMonthly;
    public String promotionTerm;
    public String percentSaved;
    public int promotionRealPriceAsMonthly;
    public String bonus;
    public String incentiveType;
    public String discountedPrice;
    public String totalPrice;
    public String renewalDate;
    public BundledProducts bundledProducts;
    public String amountSaved;
    public String bonusOriginalPrice;
    public String promotionPrice;


    public static final Creator<IncentiveModel> CREATOR = new Creator<IncentiveModel>() {
        @Override
        public IncentiveModel createFromParcel(Parcel in) {
            return new IncentiveModel(in);
        }

        @Override
        public IncentiveModel[] newArray(int size) {
            return new IncentiveModel[size];
        }
    };

    /**
     * The field order here must match writeToParcel exactly. Reads are positional, so inserting or
     * reordering one field shifts every later value and can make readInt consume string data.
     */
    protected IncentiveModel(Parcel in) {
        incentiveType = in.readString();
        renewalDate = in.readString();
        discountedValue = in.readString();
        percentSaved = in.readString();
        amountSaved = in.readString();
        discountedPrice = in.readString();
        discountedPriceAsMonthly = in.readString();
        totalPrice = in.readString();
        promotionName = in.readString();
        periodAmount = in.readInt();
        periodUnit = in.readString();
        bonus = in.readString();
        bonusOriginalPrice = in.readString();
        promotionPeriodAmount = in.readInt();
        promotionPeriodUnit = in.readString();
        promotionPrice = in.readString();
        promotionTerm = in.readString();
        promotionRealPriceAsMonthly = in.readInt();
        bundledProducts = in.readParcelable(BundledProducts.class.getClassLoader());
    }

    /**
     * Returns "" when the amount is 0 or the unit is null or empty. Otherwise it returns the
     * number, an optional space, then the unit: 3 and "months" give "3 months", and in the Chinese
     * mainland locale the space is dropped, giving "3months".
     */
    public String getBonusPeriodAmount() {
        if (this.periodAmount == 0 || TextUtils.isEmpty(this.periodUnit)) {
            return "";
        }
        return this.periodAmount + (LocaleUtil.isChineseMainland() ? "" : " ") + this.periodUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same sequence the parcel constructor reads; bundledProducts goes last through
     * writeParcelable and may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.incentiveType);
        dest.writeString(this.renewalDate);
        dest.writeString(this.discountedValue);
        dest.writeString(this.percentSaved);
        dest.writeString(this.amountSaved);
        dest.writeString(this.discountedPrice);
        dest.writeString(this.discountedPriceAsMonthly);
        dest.writeString(this.totalPrice);
        dest.writeString(this.promotionName);
        dest.writeInt(this.periodAmount);
        dest.writeString(this.periodUnit);
        dest.writeString(this.bonus);
        dest.writeString(this.bonusOriginalPrice);
        dest.writeInt(this.promotionPeriodAmount);
        dest.writeString(this.promotionPeriodUnit);
        dest.writeString(this.promotionPrice);
        dest.writeString(this.promotionTerm);
        dest.writeInt(this.promotionRealPriceAsMonthly);
        dest.writeParcelable(this.bundledProducts, flags);
    }
}
