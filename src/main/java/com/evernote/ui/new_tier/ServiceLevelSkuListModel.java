/*
 * Carries one SKU record per sold tier between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel handle the four fields in one fixed order: plus, premium, pro,
 * then master. getServiceLevelSkuData maps a ServiceLevel to one of the first three.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import app.note.ServiceLevel;

/**
 * The SKUs on sale per tier; master is the super-VIP tier. Any of them may be null.
 */
@Keep
public class ServiceLevelSkuListModel implements Parcelable {
    public ServiceLevelSkuData plus;
    public ServiceLevelSkuData premium;
    public ServiceLevelSkuData pro;
    public ServiceLevelSkuData master;

    public static final Creator<ServiceLevelSkuListModel> CREATOR = new Creator<ServiceLevelSkuListModel>() {
        @Override
        public ServiceLevelSkuListModel createFromParcel(Parcel in) {
            return new ServiceLevelSkuListModel(in);
        }

        @Override
        public ServiceLevelSkuListModel[] newArray(int size) {
            return new ServiceLevelSkuListModel[size];
        }
    };

    /**
     * Reads must follow the order writeToParcel uses; swapping either side would put one tier's
     * data in another field. The element class loader lets readParcelable find the nested type.
     */
    protected ServiceLevelSkuListModel(Parcel in) {
        plus = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
        premium = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
        pro = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
        master = in.readParcelable(ServiceLevelSkuData.class.getClassLoader());
    }

    /**
     * Null for a level that is not sold (BASIC, BUSINESS, PLUS_MINUS).
     */
    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel serviceLevel) {
        // The master field is never returned here, so any level other than these three gives null.
        if (serviceLevel == ServiceLevel.PLUS) {
            return plus;
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return premium;
        } else if (serviceLevel == ServiceLevel.PRO) {
            return pro;
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes a marker for a null field, so a tier that is absent comes back as
        // null.
        dest.writeParcelable(plus, flags);
        dest.writeParcelable(premium, flags);
        dest.writeParcelable(pro, flags);
        dest.writeParcelable(master, flags);
    }
}
