package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The account's current subscription as the checkout sees it: how it was paid (e.g. "ITUNES_IOS"),
 * the days left and the credit plan (1 or 2 credit what is left of a lower tier, 3 none).
 */
@Keep
public class TierData implements Parcelable {
    public String currentPaymentType;
    public int daysLeft;
    public int creditPlan;

    public static final Creator<TierData> CREATOR = new Creator<TierData>() {
        @Override
        public TierData createFromParcel(Parcel in) {
            return new TierData(in);
        }

        @Override
        public TierData[] newArray(int size) {
            return new TierData[size];
        }
    };

    protected TierData(Parcel in) {
        currentPaymentType = in.readString();
        daysLeft = in.readInt();
        creditPlan = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentPaymentType);
        dest.writeInt(daysLeft);
        dest.writeInt(creditPlan);
    }
}
