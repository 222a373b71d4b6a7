/*
 * Parcelable pairing of the current tier data with the per-level SKU list. It answers which
 * payment source the tier came from and which service levels can be selected. The lookups return
 * null or false when skuData or tierData is null. The parcel constructor reads tierData and then
 * skuData, the same order writeToParcel writes them.
 */
package com.evernote.ui.new_tier;

import app.note.ServiceLevel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class PaymentInfoModel implements Parcelable {
    public TierData tierData;
    public ServiceLevelSkuListModel skuData;


    public static final Creator<PaymentInfoModel> CREATOR = new Creator<PaymentInfoModel>() {
        @Override
        public PaymentInfoModel createFromParcel(Parcel in) {
            return new PaymentInfoModel(in);
        }

        @Override
        public PaymentInfoModel[] newArray(int size) {
            return new PaymentInfoModel[size];
        }
    };

    protected PaymentInfoModel(Parcel in) {
        tierData = in.readParcelable(TierData.class.getClassLoader());
        skuData = in.readParcelable(ServiceLevelSkuListModel.class.getClassLoader());
    }

    /**
     * Delegates to the SKU list; returns null when no SKU data was parceled in.
     */
    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel serviceLevel) {
        return this.skuData != null ? this.skuData.getServiceLevelSkuData(serviceLevel) : null;
    }

    public TierData getTierData() {
        return tierData;
    }

    /**
     * True only when tierData exists and its currentPaymentType equals the literal "ITUNES_IOS";
     * the MAC check below works the same way.
     */
    public boolean isFromITunesIOS() {
        return this.tierData != null && TextUtils.equals(this.tierData.currentPaymentType, "ITUNES_IOS");
    }

    public boolean isFromITunesMAC() {
        return this.tierData != null && TextUtils.equals(this.tierData.currentPaymentType, "ITUNES_MAC");
    }

    /**
     * Only PLUS, PREMIUM and PRO can be selectable, and only when that level's entry exists with
     * selectable set; every other level gives false.
     */
    public boolean isSelectableAccordingToLevel(ServiceLevel level) {
        if (skuData == null) return false;

        switch (level) {
            case PLUS:
                return skuData.plus != null && skuData.plus.selectable;
            case PREMIUM:
                return skuData.premium != null && skuData.premium.selectable;
            case PRO:
                return skuData.pro != null && skuData.pro.selectable;
            default:
                return false;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.tierData, flags);
        dest.writeParcelable(this.skuData, flags);
    }
}
